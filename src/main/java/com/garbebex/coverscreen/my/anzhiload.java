/*
 * Initializes the cover-screen ad component with the given context and token, then posts a delayed
 * task that shows an ad from that same context 8000 ms later, on the looper of the thread that
 * called AnzInt.
 */
package com.garbebex.coverscreen.my;

import android.content.Context;
import android.os.Handler;

import com.garbebex.coverscreen.CoverAdComponent;

public class anzhiload {
    
    public static void AnzInt(final Context ctx,String token ){
        
        CoverAdComponent.init(ctx, token);
       
        new Handler().postDelayed(new Runnable(){
            
            public void run() {
                CoverAdComponent.showAd(ctx);
      
            }
            
        },8000);
    }
    
}
