// Stand-in for the Facebook Audience Network, which can't be had here: the served 5.1.0 does not run in the Robolectric host.
package com.facebook.ads;

public class ExtraHints {
    public enum Keyword {
        BEAUTY, CELEBRITIES, CLOTHING, COMIC_BOOKS, ENTERTAINMENT, FASHION, FOOD_DRINK, HEALTH_FITNESS, HOBBIES,
        HUMOR, MOVIES, MUSIC, NEWS, PHOTOGRAPHY, SPORTS, TECHNOLOGY, TELEVISION, TRAVEL
    }
}
