/* Stand-in for the Kingsoft Cloud live streamer's image filter manager
   (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt): no image work. */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
    public void setFilter(GLRender glRender, int type) {
    }
}
