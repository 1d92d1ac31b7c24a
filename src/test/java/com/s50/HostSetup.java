/*
 * Prepares the Robolectric host before tests. It starts the local BackendServer and points the
 * app's API and push URLs at it through system properties. It also gives MediaPlayer a playable
 * clip and rebuilds Fresco with memory and transcoding that run on the JVM.
 */
package com.s50;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.s50.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** What the host gives the app under Robolectric: the Backend stand-in, media and image decoding. */
public final class HostSetup {
    private HostSetup() {
    }

    /** Starts the Backend stand-in on a free port and points ApiClient and FcmApiProvider at it. */
    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer();
        // Port 0 lets the system pick a free port, so the URL is only known after start, from
        // getUrl.
        backend.start(0);
        System.setProperty("s50.api.url", backend.getUrl());
        System.setProperty("s50.fcm.url", backend.getUrl());
        // the host plays no media: give MediaPlayer.create a short clip to open
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the host lacks Fresco's native memory chunks and JPEG transcoder: use the Java ones
        Context context = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        // Clearing the factory's static sImagePipeline field after shutDown makes the next
        // initialize start without any pipeline left from an earlier setup.
        Field pipeline = ImagePipelineFactory.class.getDeclaredField("sImagePipeline");
        pipeline.setAccessible(true);
        pipeline.set(null, null);
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        return backend;
    }
}
