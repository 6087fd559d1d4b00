/*
 * Holds one comment as read from JSON, with its replies nested in commentList. Every field is a
 * public String or list, so callers read the fields directly; Java serialization also needs Reply
 * to be Serializable, which it is.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

	public String	       id; // 评论表主键",
	public String	       type; // "1 发布人 2 回复人",
	public String	       parentId; // "父id",
	public String	       memberId; // "发布人ID",
	public String	       headImg; // "发布人头像",
	public String	       nickName; // "发布人昵称",
	public String	       createDate; // "发布时间",
	public String	       content; // "评论内容",
	public String	       state; // "评论状态 1 正常",
	public String	       relationId; // "文章ID",
	public String	       relationType; // 文章类型1:比赛资讯 2:论坛帖子",
	public List<Reply>	   commentList;				// 回复列表

	/**
	 * Paging values come as strings on each record, so callers must parse them before doing any
	 * arithmetic.
	 */
	public String		   totalCount;
	public String		   totalPage;
	public String		   currentPage;
	public String		   pageNum;
	public String		   numPerPage;
	public String		   start;
	public String		   createDateLongStr;			// "时间，1970至今的毫秒时间",
}
