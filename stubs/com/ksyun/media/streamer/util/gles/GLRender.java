/* Stand-in for the Kingsoft Cloud live streamer's GL renderer (com.ksyun.media.streamer.util.gles.GLRender):
   no rendering. */
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
