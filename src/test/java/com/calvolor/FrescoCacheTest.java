package com.calvolor;

import static org.junit.Assert.assertEquals;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrescoCacheTest {
    @Test
    public void theAppsImageCacheIsMeasuredAndCleared() throws Exception {
        FileCache cache = Fresco.getImagePipelineFactory().getMainFileCache();
        cache.insert(new SimpleCacheKey("img"), new WriterCallback() {
            @Override
            public void write(OutputStream os) throws IOException {
                os.write(new byte[100]);
            }
        });
        cache.trimToMinimum();
        assertEquals(100, cache.getSize());
        Fresco.getImagePipeline().clearCaches();
        // The disk caches are cleared on Fresco's own threads.
        for (int i = 0; i < 100 && cache.getSize() > 0; i++) Thread.sleep(20);
        cache.trimToMinimum();
        assertEquals(0, cache.getSize());
    }
}
