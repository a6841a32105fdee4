package org.dm.webkit;

/**
 * Hands one URL to the native view on its own thread, so the calling listener returns at once.
 */
class Loader extends Thread{
    String url;
    DMWebKitView owner;

    
    public Loader(String url, DMWebKitView owner){
        this.url = url;
        this.owner = owner;
    }
    
    public void run(){
        // With no URL or no view there is nothing to load, so the thread just ends.
        if(url == null || owner == null){
            return;
        }
        // message 2 asks the native view to load the URL
        owner.sendMessage(2, url);
    }   
}
