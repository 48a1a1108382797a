/*
 * Schedules Runnables on the main thread and can group them under a string key, so that
 * cancel(key) drops every run for that key that is still pending. All keyed posts share one
 * reference-counted Token from the pending map, and that Token becomes the message object. This
 * lets dispatchMessage release the Token after each run, and lets removeCallbacksAndMessages find
 * the whole group.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class MainThreadTasks {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Runnable messages posted with a Token are run here, before Handler would run them
            // itself; each completed run drops one reference on its Token.
            Runnable callback = msg.getCallback();
            if (callback != null && msg.obj instanceof Token) {
                callback.run();
                release((Token) msg.obj);
                return;
            }
            super.dispatchMessage(msg);
        }
    };

    public static final Map<String, Token> pending = new HashMap<>();

    /**
     * The map entry is dropped only when the last pending run for this Token finishes; if cancel
     * and a new post have since mapped a different Token to the key, that one is put back.
     */
    public static void release(Token token) {
        synchronized(pending) {
            if (--token.refCount == 0) {
                String key = token.key;
                Token extant = pending.remove(key);
                if (extant != token) {
                    pending.put(key, extant);
                }
            }
        }
    }

    public static Token acquire(String key) {
        synchronized(pending) {
            Token token = pending.get(key);
            if (token == null) {
                token = new Token(key);
                pending.put(key, token);
            }
            // Example: two posts under one key give refCount 2, and after both have run it reaches
            // 0 and the key leaves the map.
            token.refCount++;
            return token;
        }
    }

    public static void post(String key, Runnable runnable, long delay) {
        if ("".equals(key)) {
            mainHandler.postDelayed(runnable, delay);
            return;
        }
        Token token = acquire(key);
        mainHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delay);
    }

    public static void cancel(String key) {
        Token extant;
        synchronized(pending) {
            extant = pending.remove(key);
        }
        if (extant != null) {
            mainHandler.removeCallbacksAndMessages(extant);
        }
    }

    public static final class Token {
        public final String key;
        public int refCount = 0;

        public Token(String key) {
            this.key = key;
        }
    }
}
