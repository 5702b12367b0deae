/*
 * Holds three boxed flags for trending, categories and search, each set to true by the
 * constructor.
 */
package com.app.config;

public class RemoteConfig {

    public Boolean showTrending ;
    public Boolean showCategories ;
    public Boolean showSearch;

    public RemoteConfig(){
         showTrending = true ;
         showCategories = true ;
         showSearch = true;
    }
}
