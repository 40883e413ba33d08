/*
 * Sends payment text messages and tracks progress in the record store "payRecode". The constructor
 * builds resourceTag from three ints in the resource /w.w. sendSms reads the destination number
 * from /u.u, sends a payload made of a command, resourceTag and the caller's input, and maps the
 * outcome to a status byte. requestCode drives one or two sends and stores firstCode or secondCode
 * as a marker, so a later call with a marker stored sends only once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/*
 * 短信付费
 * 短信接入码，以及短信指令电话
 *
 */
public final class SmsPayment {
	
	
	/**
	 * Default destination; sendSms keeps it only when no number is read from /u.u.
	 */
	private static final String key = String.valueOf(10669160);
	
	/* 短信资费 */
	public int firstCode = 101 ; /* 第一条短信指令 */
	public int secondCode = 102;  /* 第二条短信指令 */
	
	/**
	 * Both become "NOFILE" when /w.w is missing or cannot be read, and that text then goes into
	 * every payload.
	 */
	private String fileId = null;
	private String resourceTag = null;
	
	/**
	 * A heading followed by possible reasons a payment fails.
	 */
	public static final String[] messages = {"原因可能如下:","并非中国移动用户","电话卡已经过期", "余额不足" ,"信号不足", "其它"};
	private static String title = "魔法波动拳";
	
	public static final String helpText = new StringBuffer()  
		.append("如果按支付后," )
		.append("直接转到用户取消页面," )
		.append("请按下面步骤设置:" )
		.append("^" )
		.append("完全退出游戏,然后游戏->")
		.append(title) 
		.append("->右软键更多->权限->信息功能->" )
		.append("选择'每次询问',再重新打开'")
		.append(title)
		.append("'就可以付费,并进行游戏." )
		.append("^" )
		.append("本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650")
		.toString();
                
	    public SmsPayment() {
	    	init();
	    }
	    
	    private void init() {
			String rst;
			if((rst = readResourceTag()) != null )
				this.resourceTag = rst ;
			else {
				fileId = "NOFILE";
				resourceTag = "NOFILE";
			}
		}

		private String readResourceTag ()
		{
			String resourceString = null ;
			// getResourceAsStream yields null for a missing resource; the null check below keeps
			// the reads from running on it.
			InputStream wPath = getClass().getResourceAsStream("/w.w"); 
			DataInputStream dis = new DataInputStream(wPath);
				        
			if(wPath != null ) 
			{
				try {
					fileId = String.valueOf(dis.readInt()) ;
					int juli = dis.readInt() ;
					int fee = dis.readInt() ;
					// The tag is G, first int, W, second int, PS, third int; the ints 7, 3 and 200
					// give "G7W3PS200".
					String resourceStringStype = new StringBuffer()
										.append( "G" )
										.append( fileId )
										.append( "W" )
										.append( String.valueOf(juli) )
										.append( "PS" )
										.append( String.valueOf(fee) )
										.toString();
					// On a read error this stays null, so init falls back to "NOFILE" for both
					// fields.
					resourceString = resourceStringStype ;
					
					} catch (IOException e) {
						e.printStackTrace();
					
					} finally {
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}    			     	
			 return resourceString ;
		}

		private byte sendQuery(byte i) {
	    		// Sends command "ZFM" with the byte as decimal text, so 3 becomes the input "3".
	    		return sendSms(key , "ZFM", String.valueOf(i) );
		}
		
	    public final byte requestCode(byte i) {    	    
	    	byte result ;
	    	// Any failure on the first send is returned at once with its status code.
	    	result = sendQuery( i );
	    	if(result != 0) return result ;
			// A stored marker other than firstCode or secondCode, such as the -1 from an empty
			// store, means no earlier attempt was recorded, so firstCode is stored and a second
			// message is sent. Otherwise only one message goes out.
			if(result == 0 && readPayRecord() != firstCode && readPayRecord() != secondCode ) {
				writePayRecord(firstCode);
				result = sendQuery( i );
			}
			if(result != 0) return result ; 
			if(result == 0) {
				// Marks the payment as finished with secondCode once the needed sends have
				// succeeded.
				writePayRecord(secondCode);
				return 0 ;
			}
					        	
	    	return 0;
	    }	    

	    
	    // 返回值: 0 发送成功, 1 用户取消, 2 发送失败, -1 其它错误
	    private byte sendSms(String b, String strDictate, String strInput)
	    {
	        MessageConnection smsConn = null;
	        byte returnValue ;
	        // 从资源读取短信端口
	        InputStream uPath = getClass().getResourceAsStream("/u.u"); 
			DataInputStream uis = new DataInputStream(uPath);        
			if(uPath != null ) 
			{
				try {					
					String phone = String.valueOf(uis.readInt()); 
					String strPort = phone ;
					System.out.println("strDictate=="+strDictate   );
					System.out.println("strPort=="+strPort  );
					
					// The number read from /u.u replaces the passed destination; on a read error b
					// keeps the value passed in.
					b = strPort;

					} catch (IOException e) {
						e.printStackTrace();
					
					} finally {
						try {
							uis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
			}   else {
				MyMIDlet.exitApp();
			}			
			
	        try
	        {
	        	
	        	String prefix = "sms://";
	        	smsConn = (MessageConnection)Connector.open(prefix + b);
	            TextMessage textMessage = (TextMessage)smsConn.newMessage("text");
	            textMessage.setAddress(prefix + b);            
	            // With tag "G7W3PS200" and input "3", the text is "ZFMG7W3PS200PM3".
	            textMessage.setPayloadText(strDictate + resourceTag+ "PM" + strInput);
	            smsConn.send(textMessage);
	            returnValue = 0 ;
	        }
	        catch(SecurityException e)
	        {
	            // A SecurityException is how a denied send permission shows up, for example when
	            // the user refuses the prompt.
	            returnValue = 1 ;
	            System.out.println("SEND_USERCANCLE");
	        }
	        catch(IOException e)
	        {
	            System.out.println("SEND_FAIL");
	        	returnValue = 2 ;      	
	        }
	        catch(Exception e)
	        {
	            System.out.println("SEND_NOREC");
	        	returnValue = -1 ;
	        }
	        finally
	        {
	            try
	            {
	                // The connection is closed on every path, including failed sends.
	                if(smsConn != null)
	                	smsConn.close();
	            }
	            catch(IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        return returnValue;
	    }    
	    
		public static int readPayRecord( )
		{
			// Stays -1 when the store has no record or reading fails, which requestCode treats as
			// no recorded attempt.
			int r = -1;
			RecordStore recordStore = null;
			try
			{
				recordStore = RecordStore.openRecordStore("payRecode", true);
				if(recordStore.getNumRecords() > 0)
				{
					byte record[] = null;
					
	        	    record = recordStore.getRecord(1);
	        	    ByteArrayInputStream bais = new ByteArrayInputStream(record);
	        	    DataInputStream dis = new DataInputStream(bais);
	        	    r = dis.readInt();
	        	    dis.close();
	        	    bais.close();
					
				}
				if(recordStore !=null)
					recordStore.closeRecordStore();
					
			}
			catch(RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return r;
		}
	    
		private static void writePayRecord(int i)
	    {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        DataOutputStream dos = new DataOutputStream(baos);
	        RecordStore recordStore = null;
	        try
	        {
	            dos.writeInt(i);
	            dos.flush();
	            byte record[] = baos.toByteArray();
		        recordStore = RecordStore.openRecordStore("payRecode", true);
		        // Overwrites record 1 if present, otherwise adds it, so readPayRecord finds the
		        // marker at ID 1.
		        if(recordStore.getNumRecords() > 0)
	        		recordStore.setRecord(1, record, 0, record.length);
		        else
		        	recordStore.addRecord(record, 0, record.length);
	            baos.close();
	            dos.close();
	            recordStore.closeRecordStore();
	        }
	        catch(RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			catch(InvalidRecordIDException e)
			{
				e.printStackTrace();
			}
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			}
	        catch(IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	 
}
