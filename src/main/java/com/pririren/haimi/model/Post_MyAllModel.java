/*
 * Holds one entry of a user's own community feed. It carries the post's own fields, some comment
 * fields, a numeric type marker and a nested CommunityEntity for the post the entry refers to. It
 * is a plain bean with no logic: getters return the field as stored and setters overwrite it
 * without checks. Any field never set reads as null, except type, which reads as 0. The nested
 * CommunityEntity repeats the post fields and image lists but has no comment fields, no type and
 * no video URL, so code reading a nested post must not expect them there.
 */
package com.pririren.haimi.model;

import java.util.List;

//个人圈子的Model
public class Post_MyAllModel {

    /**
     * Ids, times and the row number are all held as strings, so comparing or sorting them
     * numerically needs parsing by the caller.
     */
    private String community_id;     //圈子id

    private String user_id;                //圈子创建者的id

    private String create_time;           //圈子创建时间
    private String community_type;         // 圈子类型
    private String community_look_state;  //阅读状态
    private String community_content;    //圈子文字内容
    private String community_address;     //圈子位置信息
    private String community_phone_type;     //手机类型

    private String community_lastread_time;     //用户最后一次查看的时间
    /**
     * Kept as a String like the other fields even though it holds a count-like value; nothing here
     * parses or validates it.
     */
    private String row_number;     //行数
    /**
     * The only primitive field, so it defaults to 0 rather than null, and an unset type cannot be
     * told apart from a real value of 0 using this field alone.
     */
    private int    type;       // 标识是 什么新消息
    /**
     * This and the next two fields carry comment data; nothing in the class ties them to type, so
     * any of them may be null on any entry.
     */
    private String  community_comment_id;     //评论id
    private String  reply_user_id;           //回复id
    private String comment_content;               // 评论内容
    /**
     * Nested copy of the referenced post; this bean creates no default instance, so it is null
     * until set and must be checked before use.
     */
    private CommunityEntity community;            //圈子信息


    /**
     * Thumbnail list and full image list are kept apart; nothing here keeps them the same length
     * or order, so index them together only if whatever fills them guarantees it.
     */
    private List<String> images_120_120 ;
    private List<String> images ;
    /**
     * Single video address beside the image lists; an entry may carry both, and this field has no
     * counterpart in CommunityEntity.
     */
    private String community_video_url;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCommunity_type() {
        return community_type;
    }

    public void setCommunity_type(String community_type) {
        this.community_type = community_type;
    }

    public String getCommunity_look_state() {
        return community_look_state;
    }

    public void setCommunity_look_state(String community_look_state) {
        this.community_look_state = community_look_state;
    }

    public String getCommunity_content() {
        return community_content;
    }

    public void setCommunity_content(String community_content) {
        this.community_content = community_content;
    }

    public String getCommunity_address() {
        return community_address;
    }

    public void setCommunity_address(String community_address) {
        this.community_address = community_address;
    }

    public String getCommunity_phone_type() {
        return community_phone_type;
    }

    public void setCommunity_phone_type(String community_phone_type) {
        this.community_phone_type = community_phone_type;
    }

    public String getCommunity_lastread_time() {
        return community_lastread_time;
    }

    public void setCommunity_lastread_time(String community_lastread_time) {
        this.community_lastread_time = community_lastread_time;
    }

    public String getRow_number() {
        return row_number;
    }

    public void setRow_number(String row_number) {
        this.row_number = row_number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCommunity_comment_id() {
        return community_comment_id;
    }

    public void setCommunity_comment_id(String community_comment_id) {
        this.community_comment_id = community_comment_id;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public CommunityEntity getCommunity() {
        return community;
    }

    public void setCommunity(CommunityEntity community) {
        this.community = community;
    }

    public List<String> getImages_120_120() {
        return images_120_120;
    }

    /**
     * Stores the given list itself, not a copy, so later changes made through the caller's
     * reference show up here and the other way round.
     */
    public void setImages_120_120(List<String> images_120_120) {
        this.images_120_120 = images_120_120;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getCommunity_video_url() {
        return community_video_url;
    }

    public void setCommunity_video_url(String community_video_url) {
        this.community_video_url = community_video_url;
    }

    /**
     * Static nested class, so it can be created without an outer Post_MyAllModel instance and
     * holds no reference to one.
     */
    public static  class CommunityEntity {
        private String community_id;     //圈子id

        private String user_id;                //圈子创建者的id

        private String create_time;           //圈子创建时间
        private String community_type;         // 圈子类型
        private String community_look_state;  //阅读状态
        private String community_content;    //圈子文字内容
        private String community_address;     //圈子位置信息
        private String community_phone_type;     //手机类型

        private String community_lastread_time;     //用户最后一次查看的时间
        private String row_number;     //行数
        /**
         * Same thumbnail-and-full pair as the outer class, with the same lack of any length or
         * order check between the two lists.
         */
        private List<String> images_120_120 ;
        private List<String> images ;

        public String getCommunity_id() {
            return community_id;
        }

        public void setCommunity_id(String community_id) {
            this.community_id = community_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCommunity_type() {
            return community_type;
        }

        public void setCommunity_type(String community_type) {
            this.community_type = community_type;
        }

        public String getCommunity_look_state() {
            return community_look_state;
        }

        public void setCommunity_look_state(String community_look_state) {
            this.community_look_state = community_look_state;
        }

        public String getCommunity_content() {
            return community_content;
        }

        public void setCommunity_content(String community_content) {
            this.community_content = community_content;
        }

        public String getCommunity_address() {
            return community_address;
        }

        public void setCommunity_address(String community_address) {
            this.community_address = community_address;
        }

        public String getCommunity_phone_type() {
            return community_phone_type;
        }

        public void setCommunity_phone_type(String community_phone_type) {
            this.community_phone_type = community_phone_type;
        }

        public String getCommunity_lastread_time() {
            return community_lastread_time;
        }

        public void setCommunity_lastread_time(String community_lastread_time) {
            this.community_lastread_time = community_lastread_time;
        }

        public String getRow_number() {
            return row_number;
        }

        public void setRow_number(String row_number) {
            this.row_number = row_number;
        }

        public List<String> getImages_120_120() {
            return images_120_120;
        }

        public void setImages_120_120(List<String> images_120_120) {
            this.images_120_120 = images_120_120;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }


}
