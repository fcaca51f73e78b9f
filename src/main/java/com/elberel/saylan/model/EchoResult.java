package com.elberel.saylan.model;

import java.io.Serializable;

/**
 * 首页问候语信息实体
 */
public class EchoResult implements Serializable {

	/**
	 * 问候语信息实体
	 */
	public Motto motto;
	/**
	 * 开始训练标记
	 */
	public int studyorals;
	/**
	 * 训练的编号
	 */
	public int thingid;

	/**
	 * 首页问候语信息: enmotto、zhmotto
	 */
	public class Motto implements Serializable {
		/**
		 * 问候语（英文）
		 */
		public String enmotto;
		/**
		 * 问候语（中文）
		 */
		public String zhmotto;
	}
}
