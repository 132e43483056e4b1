/*
 * Registers one shutdown thread that calls SecureAccesser.logout when the JVM exits. A system
 * property records the registration, so repeated add calls register only once and a remove only
 * acts after an add. The instance is created lazily and dropped on removal.
 */
package com.zaldeza.frame.client;

import com.solrinix.client.SecureAccesser;

/**
 * 注册退出时进行最后的注销动作
 */
public class ExitHook extends Thread{
    private static Thread instance;

    private ExitHook() {
    }

    private static Thread getInstance() {
        if (instance == null) {
            instance = new ExitHook();
        }
        return instance;
    }

    public static void addShutdownHookOfThis() {
        // The flag stops the same thread being added twice, which Runtime would reject with an
        // IllegalArgumentException.
        if("true".equals(System.getProperty("usunsoft.exit.hook"))){
            return;
        }
        try {
            Runtime.getRuntime().addShutdownHook(getInstance());
            // The flag is set only after registration succeeds; a failed add or remove is
            // swallowed and leaves the flag unchanged.
            System.setProperty("usunsoft.exit.hook","true");
        }catch(Exception ex){
        }
    }
    public static void removeShutdownHookOfThis() {
        if(!"true".equals(System.getProperty("usunsoft.exit.hook"))){
            return;
        }
        try {
            Runtime.getRuntime().removeShutdownHook(instance);
            instance=null;
            System.setProperty("usunsoft.exit.hook","false");
        }catch(Exception ex){
        }
    }

    public void run() {
        SecureAccesser.logout();
    }
}
