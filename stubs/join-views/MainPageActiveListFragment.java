/* Temporary stand-in for the given src/main/java/com/elnoren/mobile/study/home/mainpage2/active/
   MainPageActiveListFragment.java (a view of job B3, brought in by the lead): only its Params, which
   MainPageActiveViewModel reads. Delete when the given fragment comes into the build. */
package com.elnoren.mobile.study.home.mainpage2.active;

public class MainPageActiveListFragment {
    public static class Params {
        public String cataid;

        public static Params create(String cataid) {
            Params params = new Params();
            params.cataid = cataid;
            return params;
        }
    }
}
