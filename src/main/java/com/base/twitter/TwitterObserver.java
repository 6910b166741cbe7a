/*
 * Process-wide Observable that passes any object given to updateValue on to every registered
 * observer.
 */
package com.base.twitter;

import java.util.Observable;

public class TwitterObserver extends Observable {

    private static TwitterObserver instance=new TwitterObserver();

    public static TwitterObserver getInstance(){
        return instance;
    }

    private TwitterObserver(){}

    public void updateValue(Object data)
    {
        synchronized (this) {
            // notifyObservers delivers nothing unless setChanged was called first.
            setChanged();

            notifyObservers(data);
        }
    }

}
