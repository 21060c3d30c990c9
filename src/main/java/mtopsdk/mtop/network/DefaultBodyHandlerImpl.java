/*
 * Hands a fixed byte array to the network layer in chunks no larger than each caller buffer,
 * advancing a cursor with every read. It sets a completion flag once every byte has been copied,
 * or when the buffer or body is null or empty. isCompleted reports that flag and, when it is true,
 * clears it and rewinds the cursor, so the same body can be streamed again.
 */
package mtopsdk.mtop.network;

import anetwork.channel.a_2;

public class DefaultBodyHandlerImpl implements a_2 {
	
	private static final String TAG = "mtopsdk.DefaultHttpBodyHandler";
	private boolean isCompleted = false;
	private byte[] postData ;
	private int postedLength = 0;
	
	public DefaultBodyHandlerImpl(byte[] postData){
		this.postData = postData;
	}
	
	@Override
	public int read(byte[] result) {
		int postBytesRead;
		
		// A null body or a null or empty buffer ends the body at once with zero bytes.
		if (result == null || postData == null || result.length == 0) {
			postBytesRead = 0;
			isCompleted = true;
			return postBytesRead;
		}
		
		int postDataLength = postData.length;
		
		if (postedLength >= postDataLength) {
			isCompleted = true;
			return 0;
		}
			
		int bufferLen = result.length;
		postBytesRead = postDataLength - postedLength;
        // For a 10-byte body and a 4-byte buffer, successive reads return 4, 4, 2 and then 0.
        postBytesRead = postBytesRead >= bufferLen? bufferLen: postBytesRead;
            
        System.arraycopy(postData, postedLength, result, 0, postBytesRead);
        postedLength += postBytesRead;
        
        if (postedLength >= postDataLength) {
        	isCompleted = true;
        }
		
		return postBytesRead;
	}

	@Override
	public boolean isCompleted() {
		boolean isBodyHandlerCompleted;
		// Reporting completion consumes it, so the next read starts again from byte 0.
		if(isCompleted){
			isBodyHandlerCompleted = true;
			isCompleted = false;
			postedLength = 0;
		}else {
			isBodyHandlerCompleted = false;
		}
		
		return isBodyHandlerCompleted;
		
	}

}
