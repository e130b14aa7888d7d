import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/* 
 * SMS Sender
 * This class sends an SMS message on a background thread.
 *
 */
public final class SmsSender implements Runnable, CommandListener
{
    private MessageConnection messageConnection = null;
    private TextMessage textMessage = null;
    private String telephoneNumber = "";
    private String fullSMS = "";
    
    // Send SMS with given number and text
    public final void send(final String phoneNum, final String fullSMS)
    {
        // Store values
        this.telephoneNumber = phoneNum;
        this.fullSMS = fullSMS;
        
        System.out.println("fullSMS: " + this.fullSMS);
        // The fields are set before the thread starts, so run reads this call's values; each call
        // starts its own thread over the same fields.
        new Thread(this).start();
    }

    // Build and send the SMS in a separate thread
    public final void run()
    {
                try 
                {
                    messageConnection = (MessageConnection) Connector.open("sms://" + telephoneNumber);
                    textMessage = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                    textMessage.setPayloadText(fullSMS);
                    messageConnection.send(textMessage);
                } 

                catch (Exception e) 
                {

                }
                
                finally
                {
                    try
                    {
                        // close runs whether or not the send worked, and any error it throws, such
                        // as when open failed, is caught here.
                        messageConnection.close();
                    }
                    catch (Exception e)
                    {
                
                    }
                }
      
    }

    public final void commandAction(Command command, Displayable displayable)
    {
    }
}
