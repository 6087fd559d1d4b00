/*
 * One reply under a comment: parentId links it to its parent, and createDateLongStr holds the time
 * as text.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;

public class Reply implements Serializable {

	public String	            id; 	// "评论回复表主键",
	public String	            parentId;			// "回复父id",
	public String	            nickName;			// "回复人昵称",
	public String	            content;			// "回复内容",
	public String	            createDateLongStr;	// 时间戳,

}
