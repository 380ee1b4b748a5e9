/*
 * Carries one photo's URLs, shooting values and selection, save and delete flags as public fields,
 * all starting empty or false. Equality depends on singleUrl alone, so collections of photos
 * detect duplicates by that URL.
 */
package com.briberix.config;

/**
 * WiFi照片信息实体
 */
public class PhotoInfo {

	public String imageurl;//原图
	public String thumUrl;
	public String RawUrl;//文件
	public String singleUrl;

	//照相机名称
	public String name;
	//照相机ISO
	public String ISO;
	//照相机光圈
	public String aperture;
	//照相机快门
	public String shutter;
	//照相机EV
	public String EV;
	//照相机对焦
	public String focus;
	//照相机测光
	public String photometryModel;
	//宽
	public String width;
	//高
	public String height;

	public String form;

	public boolean isSelected;
	public boolean isSaved ;
	public boolean isDeleted ;

	/**
	 * Only singleUrl is compared: two fresh instances are equal because both hold the empty
	 * string, and photos sharing a singleUrl count as the same even when names or flags differ.
	 */
	@Override
	public boolean equals(Object o){
		if(o==null){
			return false;
		}
		//根据URL判断重复
		if(singleUrl.equals(((PhotoInfo)o).singleUrl)){
			return true;
		}
		return false;
	}

	/**
	 * Strings start as "" rather than null, so fields can be read or concatenated without a null
	 * check until some code assigns null.
	 */
	public PhotoInfo(){
		this.imageurl = "";
		this.thumUrl = "";
		this.RawUrl = "";
		this.singleUrl = "";

		this.name="";
		this.ISO="";
		this.aperture= "";
		this.shutter="";
		this.EV="";
		this.focus="";
		this.photometryModel="";
		this.width="";
		this.height="";
		this.form="";
		this.isSelected=false;
		this.isSaved = false;
		this.isDeleted = false;
	}

	@Override
	public String toString(){
		// Name and form are joined with a dot, so name IMG_1 with form JPG prints as
		// name:IMG_1.JPG; RawUrl is not included.
		StringBuffer content = new StringBuffer();
		content.append(" name:" + this.name)
				.append("."+this.form)
				.append(" singurl:" + this.singleUrl)
				.append(" image url:" + this.imageurl)
				.append(" thumb url:" + this.thumUrl)
				.append(" ISO: " + this.ISO)
				.append(" aperture: " + this.aperture)
				.append(" shutter:" + this.shutter)
				.append(" EV:" + this.EV)
				.append(" focus:" + this.focus)
				.append(" photometryModel:" + this.photometryModel)
				.append(" width:" + this.width)
				.append(" height:" + this.height)
				.append(" isSelected:" + this.isSelected)
				.append(" isSaved:" + this.isSaved)
				.append(" isDeleted:" + this.isDeleted);
		return content.toString();
	}

}
