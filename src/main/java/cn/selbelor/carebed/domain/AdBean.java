/*
 * Advertisement data: an image, a jump type and a module id, all kept as strings.
 */
package cn.selbelor.carebed.domain;

public class AdBean {
    public String image;
    public String jumpType;
    public String moduleId;
}
