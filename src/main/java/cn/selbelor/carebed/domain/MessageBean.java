/*
 * Message record with a title, content and time, each kept as a string.
 */
package cn.selbelor.carebed.domain;

public class MessageBean {
    public String title;
    public String content;
    public String time;
}
