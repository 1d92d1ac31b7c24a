/*
 * Bundles a post with its comments and likes, which Gson decodes from the data, comments and likes
 * keys.
 */
package com.s50.model.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDetails implements Serializable {

    @SerializedName("data")
    public Post data;

    @SerializedName("comments")
    public ArrayList<Comment> comments;

    @SerializedName("likes")
    public ArrayList<Like> likes;

    /**
     * Stores the given lists and post by reference, without copying or null checks, so the getters
     * return exactly what was passed in.
     */
    public PostDetails(ArrayList<Comment> comments, ArrayList<Like> likes, Post data) {
        this.comments = comments;
        this.likes = likes;
        this.data = data;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public Post getData() {
        return data;
    }

    public ArrayList<Like> getLikes() {
        return likes;
    }
}
