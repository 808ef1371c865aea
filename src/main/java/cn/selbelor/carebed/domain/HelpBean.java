/*
 * Help entry holding a title and its HTML content, both as strings.
 */
package cn.selbelor.carebed.domain;

public class HelpBean {
    public String htmlTitle;
    public String htmlContent;
}
