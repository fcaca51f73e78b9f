/*
 * Holds the home-page top data as two arrays: banner entries and recommended course entries. Each
 * entry is a plain public-field holder nested inside HomeTop.
 */
package com.elberel.saylan.model;

import java.util.Arrays;

public class HomeTop {
//    　	topbanners：轮播图信息
    public TopBanner[] topbanners;
    //	topcategorys：推荐课程信息
    public TopCategory[] topcategorys;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array. The nested classes define no toString,
        // so their elements print as class name and hash.
        return "HomeTop{" +
                "topbanners=" + Arrays.toString(topbanners) +
                ", topcategorys=" + Arrays.toString(topcategorys) +
                '}';
    }

//    topbanner：轮播图信息:
    public class  TopBanner{
//    fileid：图片编号
        public String fileid;
//    title：轮播图标题
        public String title;
        //    url：链接地址
        public String url;
    }

    //    topcategory：推荐课程信息:

    public class TopCategory{
        //categoryid：课程编号
        public long categoryid;
        //    entitle：英文标题
        public String entitle;
        //    poster：封面地址
        public String poster;
        //    zhtitle：中文标题
        public String zhtitle;
    }
}
