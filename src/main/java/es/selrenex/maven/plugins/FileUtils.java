/*
 * Static file and path helpers for the resource merge: whole-file write and append, parsing "key =
 * value" files into a map, trimmed line reading, delete and rename. Every path argument except
 * loadFileProperties's is trimmed before use, and text is encoded with the platform default
 * charset via getBytes.
 */
package es.selrenex.maven.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class FileUtils{

    public static void write(String strName, 
	    					 String strTexto) throws IOException {	
    	// Opening without the append flag truncates an existing file, so later sections must go
    	// through add to extend what write produced.
    	FileOutputStream file = new FileOutputStream(strName.trim());
    	file.write(strTexto.getBytes());
    	file.close();
    }
    
    public static void add(String strName, 
						   String strTexto) throws IOException {	
    	FileOutputStream file = new FileOutputStream(strName.trim(), true);
    	file.write(strTexto.getBytes());
    	file.close();
    }
    
    // Loads the non-empty, non-comment "key = value" lines of a file
    public static HashMap loadFileProperties(String filename) throws IOException{
		
    	HashMap hashMap = new HashMap();
    	String line = null;
    	BufferedReader bufferedReader = new BufferedReader(new FileReader(filename));
    	while ((line = bufferedReader.readLine()) != null){			
    		
    		// A non-comment line with no "=" still reaches the map, under a null key with a null
    		// value; a repeated key keeps its last value.
    		if(!StringUtils.isEmpty(line) && !line.trim().startsWith("#")){
    				    			
    			String key = StringUtils.getKeyResource(line);
    			String value = StringUtils.getValueResource(line);
    			hashMap.put(key, value);		
    		}
    	}
    	bufferedReader.close();
    	
    	return hashMap;
    }

    public static String readTrimLine(BufferedReader reader) throws IOException {
    	
    	String strLinea = reader.readLine(); 
    	// Whitespace-only lines come back untrimmed, and null marks end of stream, so callers test
    	// for null first.
    	if (StringUtils.isNotEmpty(strLinea)) strLinea = strLinea.trim();
 	   
    	return strLinea;
    }
    
    public static void deleteFile(String filename) throws IOException {
	   
    	File file = new File(filename.trim());
        if (file.exists()) file.delete();
    }
    
    public static void renameFile(String oldFile, 
	    						  String newFile) throws IOException{
    	
    	File fileOrigen = new File(oldFile.trim());
    	File fileDestino = new File(newFile.trim());
    	// renameTo reports failure only through its return value, which is turned into an
    	// exception here.
    	if (!fileOrigen.renameTo(fileDestino))
    		throw new IOException("No se pudo renombrar " + oldFile + " a " + newFile);
    }
    
    public static String getFileName(String strPath) throws IOException{
    	
    	File file = new File(strPath.trim());
    	// Gives the last path component, e.g. "res/msg.properties" gives "msg.properties".
    	return file.getName();
    }
}
