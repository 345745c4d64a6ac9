/*
 * Holds the file path of one image picked for a new post.
 */
package com.pririren.haimi.addpic;

/** 待发布的图片 */
public class ImageItem {
	public String sourcePath;
}
