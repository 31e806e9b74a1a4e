/*
 * Keeps the state of the current game session in one process-wide instance, with every setter
 * synchronized so calls from different threads work on a consistent object.
 */
package com.welrilio.sdk.account.session;

/**
 * 当前游戏会话的状态
 */
public class SessionState {

    private long startTime;
    private boolean active;
    private String token;
    private int age;

    private SessionState() {
    }

    public static SessionState getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only stamps the start time; active is left as it was and is set separately through
     * setActive.
     */
    public synchronized void startSession() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Resets the start time to 0 and clears active, but keeps the token and age.
     */
    public synchronized void stopSession() {
        startTime = 0;
        active = false;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void setAge(int age) {
        this.age = age;
    }

    private static class SingletonHolder {
        private static final SessionState INSTANCE = new SessionState();
    }
}
