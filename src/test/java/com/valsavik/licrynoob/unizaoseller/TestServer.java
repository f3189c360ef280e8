/*
 * Keeps one ShopServer per Robolectric sandbox in a static field and publishes its host through
 * the unizao.host system property. It also lets tests pump the main looper until asynchronous
 * network callbacks have arrived.
 */
package com.valsavik.licrynoob.unizaoseller;

import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：在本机空闲端口上启动替身服务器（每个 Robolectric 沙箱一次），把 ApiUtil 的主机指向它。
 * 必须在测试碰到 ApiUtil 之前调用 start()。
 */
public class TestServer {
    private static ShopServer sServer;

    /** 启动或复用服务器，数据回到种子 */
    public static ShopServer start() throws IOException {
        if (sServer == null) {
            // Port 0 lets the system choose a free port. The property is set only on the first
            // call, so later calls keep the same host.
            sServer = ShopServer.start(0);
            System.setProperty("unizao.host", sServer.getHost());
        }
        sServer.reset();
        return sServer;
    }

    /** 停下的服务器（像断了网）在同一端口上重新启动，数据回到种子 */
    public static ShopServer restart() throws IOException {
        // Reusing the old port keeps the host already stored in the system property valid. This
        // needs an earlier start().
        sServer = ShopServer.start(URI.create(sServer.getHost()).getPort());
        return sServer;
    }

    /** 让主线程处理 Volley 的回调，直到条件成立（最多约 10 秒） */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep each bound the wait at about 10 seconds. A condition that
        // never holds simply ends the loop without failing, leaving the next assertion to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
