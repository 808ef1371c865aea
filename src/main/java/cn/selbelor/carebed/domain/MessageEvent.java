/*
 * Event carrying an integer type, optional text content and a long timeSec value; neither
 * constructor sets timeSec.
 */
package cn.selbelor.carebed.domain;

public class MessageEvent {
    public int type;
    public String content;
    public long timeSec;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
