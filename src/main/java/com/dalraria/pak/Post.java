/*
 * Holds one post of a pak as PostAdapter shows it: its ids, author, text, image flag, like count,
 * whether the user liked it, and its date.
 */
package com.dalraria.pak;

import java.util.Date;

public class Post {

    Integer id;
    Integer pakID;

    Integer userID;
    String username;

    String pakText;

    String text;
    boolean hasImage;

    Integer likes;
    boolean liked;
    Date date;

    /**
     * Sets only id, pak id, text and image flag; userID, username, pakText, likes and date stay
     * null and liked false, yet PostAdapter's bind reads likes.
     */
    public Post (int id, int pakID, String text, boolean hasImage){
        this.id = id;
        this.pakID = pakID;
        this.text = text;
        this.hasImage = hasImage;
    }

    public Post(Integer id, Integer pakID, String pakText, Integer userID, String username, String text, Integer likes, boolean liked, Date date, boolean hasImage) {
        this.id = id;
        this.pakID = pakID;

        this.pakText = pakText;

        this.userID = userID;
        this.username = username;

        this.text = text;
        this.likes = likes;
        this.liked = liked;
        this.date = date;
        this.hasImage = hasImage;
    }
}
