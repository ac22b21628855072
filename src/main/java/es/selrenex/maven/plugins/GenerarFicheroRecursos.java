/*
 * Maven goal that merges each common resource file with its paired specific file and rewrites the
 * common file in place. For each index, the specific file is loaded into a map and the common file
 * is read line by line. Entries whose key the map holds take the specific value and leave the map;
 * other lines pass through. The result is built in a ".tmp" file with three sections: common
 * content, overridden entries, then keys found only in the specific file. It replaces the original
 * only after it has been fully written.
 */
package es.selrenex.maven.plugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "generar-fichero-recursos")
public class GenerarFicheroRecursos extends AbstractMojo {
	
	/**
	 * Paired by index with pathFicherosEspecificos, which must have at least as many entries or
	 * the loop fails on a missing index.
	 */
	@Parameter
	private String[] pathFicherosRecursos;
	
	@Parameter
	private String[] pathFicherosEspecificos;
	
	/**
	 * Per-iteration paths, kept as fields so the finally block works on the pair of the current
	 * iteration.
	 */
	private String pathFicheroRecursos;
	private String pathFicheroEspecifico;
	private String pathFicheroResultante;	
	
	/**
	 * Width that keys are padded to in written entries, so the " = " separators line up for keys
	 * shorter than 100 characters.
	 */
	public static final int KEY_LENGHT = 100;
	
    public void execute() throws MojoExecutionException {

    	BufferedReader readerFicheroComun = null;
    		
    	for (int j=0; j < pathFicherosRecursos.length; j++){
				
		    // Set only after the last section is written; it gates whether the original is
		    // replaced.
		    boolean generado = false;
		    try { 
		
		    	readerFicheroComun = null;
		    	StringBuffer properties = new StringBuffer();
		    	StringBuffer propertiesModificadas = new StringBuffer();
		    	pathFicheroRecursos = pathFicherosRecursos[j];
		    	pathFicheroEspecifico = pathFicherosEspecificos[j];
		    	// For example "msg.properties" gives "msg.properties.tmp" beside the original.
		    	pathFicheroResultante = new StringBuffer().append(pathFicheroRecursos).append(".tmp").toString();
		    	
		    	
		    	HashMap hmFicheroEspecifico = FileUtils.loadFileProperties(pathFicheroEspecifico);
		    	String strLinea = null;
		    	readerFicheroComun = new BufferedReader(new FileReader(pathFicheroRecursos)); 
		    	
            	while ((strLinea = FileUtils.readTrimLine(readerFicheroComun)) != null){
		    		    		
            		// Commented-out resources are dropped from the result
	                if (!(isResourceCommented(strLinea))){	
	                	
		    			// Plain comments and blank lines keep their position in the first section.
		    			if ((isComment(strLinea)) || (isEmptyLine(strLinea))){		    				
		    				addLine(properties, strLinea);	    						
		    					    				    				
		    			}else {		    				
		    				
		    				String key = StringUtils.getKeyResource(strLinea);	
		    				String value = StringUtils.getValueResource(strLinea);	
		    				
		    				if (isKeyInFicheroSpecifico(hmFicheroEspecifico, key)){

		    					addKeyValue(propertiesModificadas, key, (String)hmFicheroEspecifico.get(key));
                                // Removing the key leaves in the map only keys absent from the
                                // common file, which later form the last section.
                                hmFicheroEspecifico.remove(key);
		    				}else {
		    					addKeyValue(properties, key, value);
		    					
		    				}	
		    			}	    			    		
	    			}
		    	}
                
                // write truncates any .tmp left from an earlier run; the remaining sections are
                // appended in this order.
                FileUtils.write(pathFicheroResultante, new StringBuffer().append(properties.toString()).append("\n").toString());
                FileUtils.add(pathFicheroResultante, "\n\n#EXCLUSIVAS:MODIFICADAS.\n\n");

                FileUtils.add(pathFicheroResultante, new StringBuffer().append(propertiesModificadas.toString()).append("\n").toString());                 
                FileUtils.add(pathFicheroResultante, "\n\n#EXCLUSIVAS:NUEVAS\n\n" );

                // Keys only present in the specific file
                addSpecificProperties(hmFicheroEspecifico.keySet().iterator(), pathFicheroResultante, hmFicheroEspecifico);                
                generado = true;
	    		            	    		        
	
		    }catch (IOException e) {
		        throw new MojoExecutionException("Error procesando ficheros de recursos.", e);
		    }finally {
		    	// Replace the original resource file with the generated one
		    	if (readerFicheroComun != null){
		    		// Only once the .tmp file was written in full; after an error the original stays.
		    		// The original is deleted before the .tmp file takes its name.
		    		try{
			    		readerFicheroComun.close();
			    		if (generado){
			    			FileUtils.deleteFile(pathFicheroRecursos);
			    			FileUtils.renameFile(pathFicheroResultante, pathFicheroRecursos);
			    			System.out.println("[Generate-Resource] " + FileUtils.getFileName(pathFicheroRecursos));
			    		}
		    		}catch(IOException e){
		    			throw new MojoExecutionException("Error procesando ficheros de recursos.", e);
		    		}
		    	}
			}
	    }			
    }
    
    private static boolean isComment(String line) {
    	
    	return line.startsWith("#");
    }       
    
    /**
     * A line counts as a commented-out resource when it starts with "#" and holds "=" anywhere, so
     * "# a=b" and "# see x=y" are both dropped while "# header" is kept.
     */
    private static boolean isResourceCommented(String line) {
        
    	return (isComment(line) && line.indexOf("=") != -1);         
    }
    
    private static boolean isEmptyLine(String line){
    	
    	return StringUtils.isEmpty(line);
    }
    
    private static boolean isKeyInFicheroSpecifico(HashMap hmFicheroEspecifico, String key){
    	    	
    	return hmFicheroEspecifico.containsKey(key);
    }
    
    private static StringBuffer addKeyValue(StringBuffer strBuffer, 
    		String key, 
    		String value) {

    	// Example: key "a" and value " b " give "a" followed by 99 spaces, then " = b" and a
    	// newline.
    	addKey(strBuffer, key);
    	strBuffer.append(" = ");    	
    	addValue(strBuffer, value);

    	return strBuffer;
    }
    
    private static String makeKeyValue(String key, String value) {
		
		return new StringBuffer().append(expandKey(key)).append(" = ").append(makeValue(value)).toString();
	}
    
    private static StringBuffer addKey(StringBuffer strBuffer, String key) {
 
    	return strBuffer.append(expandKey(key));
	}
    
	private static StringBuffer addValue(StringBuffer strBuffer, String value) {
		
		return strBuffer.append(makeValue(value));
	}
	
    private static String expandKey(String key) {
    	
    	return StringUtils.addCharsAtRight(key, KEY_LENGHT, ' ');
    }
    
    private static String makeValue(String value) {
        
    	// A missing or blank value still ends the entry with a newline, so the line reads as the
    	// padded key and " = " alone.
    	if (StringUtils.isEmpty(value)) return "\n";
    	return new StringBuffer().append(value.trim()).append("\n").toString();
    }
	
    private static String addLine(StringBuffer strBuffer, String line){
    	
    	strBuffer.append(line).append("\n");
    	// execute relies only on the appended buffer, not on the returned string.
    	return strBuffer.toString();
    }
    
    private static void addSpecificProperties(Iterator iterator, String pathFicheroResultante, HashMap hmFicheroEspecifico) throws IOException {

        String key;
        String value;        
        // Keys come out in HashMap iteration order, which need not match their order in the
        // specific file; each entry is a separate append to the file.
        while (iterator.hasNext()) {
            
        	key = (String) iterator.next();
        	value = (String)hmFicheroEspecifico.get(key);        	
        	FileUtils.add(pathFicheroResultante, makeKeyValue(key, value));
        }        
    }    
}
