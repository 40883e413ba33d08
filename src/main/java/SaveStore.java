/*
 * Persists game data in two record stores, each using only record 1. The data store holds 13 ints
 * written and read in a fixed order, and the score store holds game.playCount. The constructor
 * calls createStore, which seeds the data record when the store is new, so saveValues, which opens
 * without creating, has a record to overwrite.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {  
    private  String dataStoreName;
    private  String scoreStoreName;
	public GameCanvas game;
	public SaveStore(GameCanvas game){		
		this.game = game;
		// 全部记录的存放地址
    	this.dataStoreName = "moe_neco";
    	//分数记录的存放地址
    	this.scoreStoreName = "try";
    	createStore();
	}
////////////按顺序保存数据，作为参数的数组必须按一定顺序/////////////////////////////	
	   public final void saveValues(long[] values) {
	        try {
	            // Opened with create set to false, so this fails and prints an error if
	            // createStore never made the store.
	            RecordStore rs = RecordStore.openRecordStore(dataStoreName, false);
	            byte[] buffer = null;
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();  //字节数据流
	            DataOutputStream dos = new DataOutputStream(bos); 
	            
	            for (int i = 0 ; i < values.length ; i++){
	            	// Each value is cast to int and written as 4 bytes, so callers must pass
	            	// values in the order loadValues reads them. Longs beyond int range lose their
	            	// high bits.
	            	dos.writeInt((int)values[i]);	            
	            }
	            
	            buffer = bos.toByteArray();
	            if (buffer != null) {
	                // Replaces record 1, the record createStore seeded.
	                rs.setRecord(1, buffer, 0, buffer.length);
	            }
	            if (rs != null) rs.closeRecordStore();
				dos.close();
				bos.close();
	        } catch (Exception e) {
	        	System.out.println("Rms setValue()" + e.toString());
	        }
	    }
	   
	    private final void createStore() {
			RecordStore recordStore = null;
			try {
				recordStore = RecordStore.openRecordStore(dataStoreName, true);				
			
				// Record IDs start at 1, so a next ID of 2 means the seed record already exists
				// and nothing more is written.
				if( recordStore.getNextRecordID() == 2 ) {
					recordStore.closeRecordStore( );
					return;
				}
				recordStore.closeRecordStore( );
			} catch( Exception e ) { 
				System.out.println("Rms createRms()" + e.toString());
			}
	    	try {
	            RecordStore rs = RecordStore.openRecordStore(dataStoreName, true);
	            byte[] buffer = null;
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();  //字节数据流
	            DataOutputStream dos = new DataOutputStream(bos); 
	            
	            // Seeds 12 ints of 215999 followed by one 0, 13 ints in all, matching the 13 that
	            // loadValues reads.
	            for (int i = 0 ; i < 12 ; i++){
	            	dos.writeInt(215999);
	            }
	            dos.writeInt(0);
	            
	            buffer = bos.toByteArray() ;
			    rs.addRecord( buffer, 0, buffer.length );
	            
	            rs.closeRecordStore();
				dos.close();
				bos.close();
	        } catch (Exception e) {
	        	System.out.println("Rms createRms2()" + e.toString());
	        }
	    }    

	   
	   public final  int[] loadValues(){
		   // If opening or reading fails, entries not yet read stay 0, and the partly filled array
		   // is still returned.
		   int [] values = new int[13];
		   
	        try {
		        byte[] buffer = null;
		        RecordStore rs = RecordStore.openRecordStore(dataStoreName, false);
		        buffer = rs.getRecord(1);
		        if (rs != null) rs.closeRecordStore();
		        ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		        DataInputStream dis = new DataInputStream(bis);
		        
		        for(int i = 0; i < values.length; i++) {
		        	values[i] = dis.readInt();
		        }
		        dis.close();
		        bis.close();


	        } catch (Exception e) {
	        	System.out.println("Rms getValue()" + e.toString());
	        }
	        return values;
	    }
 
	   
	   
////////////////////////////////////////////////////////////////////////////////////////////
    public final void loadScore() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore( scoreStoreName, true );
			// With no record yet, playCount keeps its current value.
			if( recordStore.getNumRecords( ) > 0 ) {
				byte data[] =  recordStore.getRecord( 1 );
				ByteArrayInputStream bais = new ByteArrayInputStream( data );
				DataInputStream dis = new DataInputStream( bais );
				game.playCount =  dis.readInt( );
				dis.close( );
				bais.close( );
			}
			if(recordStore !=null)
				recordStore.closeRecordStore( );
		}
		catch( RecordStoreNotOpenException e ) {
			e.printStackTrace( );
		}
		catch( RecordStoreException e ) {
			e.printStackTrace( );
		} catch (IOException e) {
			e.printStackTrace( );
		}
	}
    
    public final void saveScore() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream( );
		DataOutputStream dos = new DataOutputStream( baos );
		RecordStore recordStore = null;
		try {
			dos.writeInt( game.playCount );
			dos.flush( );
			byte data[] = baos.toByteArray( );
			recordStore = RecordStore.openRecordStore( scoreStoreName, true );
			// Updates record 1 when it exists, otherwise adds it as the first record, so later
			// loads find it at ID 1.
			if( recordStore.getNumRecords( ) > 0 )
				recordStore.setRecord( 1, data, 0, data.length );
			else
				recordStore.addRecord( data, 0, data.length );
			baos.close( );
			dos.close( );
			recordStore.closeRecordStore( );
		}
		catch( RecordStoreNotOpenException e ) {
			e.printStackTrace( );
		}
		catch( InvalidRecordIDException e ) {
			e.printStackTrace( );
		}
		catch( RecordStoreException e ) {
			e.printStackTrace( );
		} catch (IOException e) {
			e.printStackTrace( );
		}
	}
}
