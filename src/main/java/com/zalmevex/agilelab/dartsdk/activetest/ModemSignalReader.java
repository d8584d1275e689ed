/*
 * Reads modem signal values by starting a root shell that copies /dev/smd0, then polling its
 * output on a background thread for +CSQ lines. start launches the thread once. stop clears the
 * thread reference and flag; the loop exits at its next check, then ends the shell and closes both
 * streams. Quality is exposed through getRxQuality, while strength is only computed and logged.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.util.Log;

import com.zalmevex.agilelab.dartsdk.settings.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ModemSignalReader implements Runnable{
      private DataOutputStream commander;
      private DataInputStream inputStream;
      /**
       * Both stay -1 until a +CSQ line is parsed.
       */
      private int rxSignalStrength = -1;
      private int rxQuality = -1;
      private Thread readerThread;
      private boolean running = false;

      public int getRxQuality() {
          return rxQuality;
      }

      /**
       * Does not interrupt the thread; the loop notices after its current read or 100 ms sleep.
       */
      public void stop(){
        readerThread = null;
        running = false;
      }

     public void start(){
       if(running){
         return;
       }
       running = true;
      //starts thread
       readerThread = new Thread(this);
       readerThread.start();

     }

    @Override
    public void run() {
        System.out.println("START READ");
        if (Config.debugEnabled)
            Log.d("Dartsdk","START READ");
      Process process;
      try {
        // If the shell cannot start, the state is reset so start can be called again.
        process = Runtime.getRuntime().exec("su");
        commander = new DataOutputStream(process.getOutputStream());
        commander.writeBytes("cat /dev/smd0\n");
        commander.flush();
        inputStream = new DataInputStream(process.getInputStream());
      } catch (IOException e) {
        e.printStackTrace();
        readerThread = null;
        running = false;
        return;
      }

      //execute until the user stops read
      while (readerThread != null && running) {
        try {
          // Polls the available byte count so the loop can keep checking the stop flag instead of
          // blocking in read.
          int read = inputStream.available();
          if (read != 0) {
            byte[] buffer = new byte[read];
            inputStream.read(buffer);
            String outputString = new String(buffer);
            //looks for CSQ lines to get signal strength
            String[] lines = outputString.split("\n");
            for(String phrase : lines){
              if(phrase.startsWith("+CSQ: ")){
                try{
                  //"+CSQ: Rx signal strength, Rx quality"
                  rxSignalStrength = Integer.parseInt(phrase.substring(6).split(",")[0].trim()) * 2 - 113;
                  rxQuality = Integer.parseInt(phrase.substring(6).split(",")[1].trim());
                  if(rxQuality == 99){
                    rxQuality = -1;
                  }

                  if (Config.debugEnabled)
                      Log.d("Dartsdk","RxQual :: " + rxQuality + " -- " + "SignalStrength:: " + rxSignalStrength);


                }catch(Exception e){
                  e.printStackTrace();
                }

              }
            }
              if (Config.debugEnabled)
                  Log.d("Dartsdk","ReadData"+outputString+"Recieved form modem");

          } else {
            // Sleeps 100 ms when nothing is available so the loop does not spin.
            Thread.sleep(100);
          }

        } catch (IOException e) {
          if (e.getMessage() != null) {
            System.out.println(e.getMessage());
          }
          e.printStackTrace();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      //ends the shell process
      try {
        // Asks the su shell to exit; it is destroyed below since cat may keep it busy.
        commander.writeBytes("exit\n");
        commander.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
      process.destroy();
      try {
        commander.close();
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
        if (Config.debugEnabled)
            Log.d("Dartsdk", "STOP READ");
    }
}
