package com.brivitro.overtime.calculator;

/**
 * Holds view ids as plain int literals rather than references to R.id, so nothing ties them to the
 * resources the build generates. If layouts change and ids are regenerated, these keep their old
 * numbers, and lookups through them may return null or a different view. Each field is a
 * compile-time constant, so the compiler copies its value into every class that reads it. A
 * changed value here reaches a caller only once that caller is recompiled too.
 */
public final class ViewIds {
    /**
     * Each generic name is built from its own value, so name and number must change together or
     * the name stops matching what it holds.
     */
    public static final int viewId2131230793 = 2131230793;
    public static final int viewId2131230794 = 2131230794;
    public static final int viewId2131230807 = 2131230807;
    public static final int viewId2131230817 = 2131230817;
    public static final int viewId2131230845 = 2131230845;
    public static final int viewId2131230855 = 2131230855;
    public static final int viewId2131230877 = 2131230877;
    public static final int viewId2131230890 = 2131230890;
    public static final int viewId2131230918 = 2131230918;
    public static final int viewId2131230927 = 2131230927;
    public static final int viewId2131230928 = 2131230928;
    public static final int viewId2131230929 = 2131230929;
    public static final int viewId2131230930 = 2131230930;
    public static final int viewId2131230931 = 2131230931;
    public static final int viewId2131230932 = 2131230932;
    public static final int viewId2131230933 = 2131230933;
    public static final int viewId2131230934 = 2131230934;
    public static final int viewId2131230935 = 2131230935;
    public static final int viewId2131230936 = 2131230936;
    public static final int viewId2131230937 = 2131230937;
    public static final int viewId2131230938 = 2131230938;
    public static final int viewId2131230939 = 2131230939;
    public static final int viewId2131230940 = 2131230940;
    public static final int viewId2131230941 = 2131230941;
    public static final int viewId2131230942 = 2131230942;
    public static final int viewId2131230943 = 2131230943;
    public static final int viewId2131230944 = 2131230944;
    public static final int viewId2131230945 = 2131230945;
    public static final int viewId2131230946 = 2131230946;
    public static final int viewId2131230947 = 2131230947;
    public static final int viewId2131230993 = 2131230993;
    public static final int viewId2131230994 = 2131230994;
    public static final int viewId2131230995 = 2131230995;
    public static final int viewId2131230996 = 2131230996;
    public static final int viewId2131230997 = 2131230997;
    public static final int viewId2131231009 = 2131231009;
    public static final int viewId2131231010 = 2131231010;
    public static final int viewId2131231011 = 2131231011;
    public static final int viewId2131231015 = 2131231015;
    public static final int viewId2131231016 = 2131231016;
    public static final int viewId2131231019 = 2131231019;
    public static final int viewId2131231021 = 2131231021;
    public static final int viewId2131231022 = 2131231022;
    public static final int viewId2131231024 = 2131231024;
    public static final int viewId2131231032 = 2131231032;
    public static final int viewId2131231041 = 2131231041;
    public static final int viewId2131231042 = 2131231042;
    public static final int viewId2131231049 = 2131231049;
    public static final int viewId2131231050 = 2131231050;
    public static final int viewId2131231094 = 2131231094;
    public static final int viewId2131231095 = 2131231095;
    public static final int viewId2131231096 = 2131231096;
    public static final int viewId2131231100 = 2131231100;
    public static final int viewId2131231111 = 2131231111;
    public static final int viewId2131231112 = 2131231112;
    public static final int viewId2131231113 = 2131231113;
    public static final int viewId2131231114 = 2131231114;
    public static final int viewId2131231117 = 2131231117;
    public static final int viewId2131231123 = 2131231123;
    public static final int viewId2131231124 = 2131231124;
    public static final int viewId2131231137 = 2131231137;
    public static final int viewId2131231138 = 2131231138;
    public static final int viewId2131231139 = 2131231139;
    public static final int viewId2131231141 = 2131231141;
    public static final int viewId2131231179 = 2131231179;
    public static final int viewId2131231180 = 2131231180;
    public static final int viewId2131231181 = 2131231181;
    public static final int viewId2131231182 = 2131231182;
    public static final int viewId2131231250 = 2131231250;
    public static final int viewId2131231254 = 2131231254;
    public static final int viewId2131231293 = 2131231293;
    public static final int viewId2131231324 = 2131231324;
    public static final int viewId2131231325 = 2131231325;
    public static final int viewId2131231326 = 2131231326;
    public static final int viewId2131231327 = 2131231327;
    public static final int viewId2131231328 = 2131231328;
    public static final int viewId2131231334 = 2131231334;
    public static final int viewId2131231340 = 2131231340;
    public static final int viewId2131231341 = 2131231341;
    public static final int viewId2131231342 = 2131231342;
    public static final int viewId2131231344 = 2131231344;
    public static final int viewId2131231346 = 2131231346;
    public static final int viewId2131231347 = 2131231347;
    public static final int viewId2131231349 = 2131231349;
    public static final int viewId2131231350 = 2131231350;
    public static final int viewId2131231352 = 2131231352;
    public static final int viewId2131231355 = 2131231355;
    public static final int viewId2131231357 = 2131231357;
    public static final int viewId2131231358 = 2131231358;
    public static final int viewId2131231359 = 2131231359;
    public static final int viewId2131231360 = 2131231360;
    public static final int viewId2131231362 = 2131231362;
    public static final int viewId2131231363 = 2131231363;
    public static final int viewId2131231364 = 2131231364;
    public static final int viewId2131231367 = 2131231367;
    public static final int viewId2131231373 = 2131231373;
    public static final int viewId2131231374 = 2131231374;
    public static final int viewId2131231380 = 2131231380;
    public static final int viewId2131231381 = 2131231381;
    public static final int viewId2131231382 = 2131231382;
    public static final int viewId2131231383 = 2131231383;
    public static final int viewId2131231385 = 2131231385;
    public static final int viewId2131231386 = 2131231386;
    public static final int viewId2131231387 = 2131231387;
    public static final int viewId2131231389 = 2131231389;
    public static final int viewId2131231391 = 2131231391;
    public static final int viewId2131231392 = 2131231392;
    public static final int viewId2131231393 = 2131231393;
    public static final int viewId2131231394 = 2131231394;
    public static final int viewId2131231395 = 2131231395;
    public static final int viewId2131231404 = 2131231404;
    public static final int viewId2131231406 = 2131231406;
    public static final int viewId2131231407 = 2131231407;
    public static final int viewId2131231414 = 2131231414;
    public static final int viewId2131231415 = 2131231415;
    public static final int viewId2131231419 = 2131231419;
    public static final int viewId2131231425 = 2131231425;
    public static final int viewId2131231426 = 2131231426;
    public static final int viewId2131231427 = 2131231427;
    public static final int viewId2131231428 = 2131231428;
    public static final int viewId2131231430 = 2131231430;
    public static final int viewId2131231431 = 2131231431;
    public static final int viewId2131231434 = 2131231434;
    public static final int viewId2131231435 = 2131231435;
    /**
     * AboutUsActivity passes these four ids to findCachedView. It casts the first to
     * QMUITopBarLayout and the rest to TextView, so each must name a view of that type in
     * activity_about_us. A view of the wrong type fails the cast with ClassCastException. An id
     * with no view yields null and a NullPointerException at the next method call.
     */
    public static final int topBarLayoutId = 2131231296;
    public static final int tvAppVersionId = 2131231333;
    public static final int tvCustomerServiceId = 2131231339;
    public static final int tvServiceDesId = 2131231372;

}
