package com.galvinor.models;

/**
 * One comment or reply as CommentsActivity parses it; every field is a string, "undefined" where
 * the response lacked it. The creation time is taken but not kept, since nothing shows it.
 */
public class Comment {

    private String message, attachmentUrl, id, authorId, authorName,
            authorPictureUrl, likeCount, commentCount;

    public Comment(String message, String attachmentUrl, String id, String createdTime,
                   String authorId, String authorName, String authorPictureUrl,
                   String likeCount, String commentCount) {
        this.message = message;
        this.attachmentUrl = attachmentUrl;
        this.id = id;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorPictureUrl = authorPictureUrl;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getId() {
        return id;
    }

    public String getFromId() {
        return authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorPictureUrl() {
        return authorPictureUrl;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
