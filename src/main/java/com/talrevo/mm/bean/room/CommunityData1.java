/*
 * Holds a list of CommunityItemBean1 articles that starts empty, so getArticles and isNotEmpty
 * work before any set call.
 */
package com.talrevo.mm.bean.room;

import java.util.ArrayList;
import java.util.List;

public class CommunityData1 extends AbsBean{

    private List<CommunityItemBean1> articles  = new ArrayList<>();

    public List<CommunityItemBean1> getArticles() {
        return articles;
    }

    public void setArticles(List<CommunityItemBean1> articles) {
        this.articles = articles;
    }

    /**
     * Dereferences the list directly, so this throws NullPointerException if setArticles was given
     * null.
     */
    public boolean isNotEmpty(){
        return ! articles.isEmpty();
    }

    @Override
    public String toString() {
        return "li [" + articles + "]";
    }
}
