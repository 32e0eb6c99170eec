/*
 * Holds one notice as received: its numeric id, message id, content text and a show flag kept as a
 * string, with toString rendering all four fields for logs.
 */
package com.cyvatix.sdk.inner.notice;

public class NoticeItem {
    private int noticeId;// 公告ID
    private String messageId;// 公告消息ID
    private String content;// 公告内容
    /**
     * Kept as a string flag starting at "1", so getNeedShown returns "1" until setNeedShown
     * replaces it.
     */
    private String needShown = "1";// 是否需要显示

    public String getNeedShown() {
        return needShown;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setNeedShown(String needShown) {
        this.needShown = needShown;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "NoticeDomain{" +
                "id=" + noticeId +
                ", messageID='" + messageId + '\'' +
                ", content='" + content + '\'' +
                ", isNeedShown='" + needShown + '\'' +
                '}';
    }
}
