/*
 * Holds a game time field; start and stop do nothing, and getRemainedTime always returns 0.
 */
package com.veldavia.pgnreader;

public class ChessClock
{
   public int gameTime;

   public void start()
   {
   }
   public void stop()
   {
   }
   public int  getRemainedTime()
   {
       return 0;
   }
}
