/*
 * Builds a card preview from a stored template: init reads page parameters, loads the design XML
 * through the DAO, writes field values into it, then hands the document to a CardPreview added to
 * the applet. initializeGetDataFromJSP must run first because it sets the shared docXMLCardDesign
 * field, which starts null.
 */
package cl.garnomex.openproject.applet.preview;

import cl.garnomex.openproject.applet.carddesigntool.dao.CardDesignToolDAO;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CardPreviewApplet extends JApplet{
	private static final long serialVersionUID = 1L;
	private String			strCardTemplateId = "131";
    /**
     * Semicolon-separated field:value pairs; entries with an empty value, such as "logo:", are
     * skipped by the loop below.
     */
    private String			inputvalues = "FirstName:John;Code:1234;LastName:Doe;Company Name:Examplecorp;Data1:data1;NumberID:15829;logo:;photo:;";
    Document 			docXMLCardDesign = null;

    public void init()
    {
    	setLayout(new BorderLayout());

    	System.out.println("Examplesoft Ltda . v1");
    	
    	// Must come before the preview is created, since it fills docXMLCardDesign.
    	initializeGetDataFromJSP();
    	
    	CardPreview objCardPreview = new CardPreview();
    	objCardPreview.processXML(docXMLCardDesign);
    	
    	add (objCardPreview);
    	
    }
    
    public void initializeGetDataFromJSP()
    {
        CardDesignToolDAO objCardDesignDao = new CardDesignToolDAO();
        
    	//obtenemos datos del JSP ....
    	// The page parameters replace the field defaults when the page gives them.
    	if (getParameter("cardtemplatesID") != null)
    		strCardTemplateId = getParameter("cardtemplatesID");
    	if (getParameter("inputvalues") != null)
    		inputvalues = getParameter("inputvalues");
    	
    	System.out.println("cardtemplatesID: "+strCardTemplateId);
    	System.out.println("inputvalues: "+inputvalues);
    	
    	// Load XML of the design
    	docXMLCardDesign = objCardDesignDao.getCardDesignDocumentXML(strCardTemplateId);
    	
    	// Printed before and after substitution so the two console dumps can be compared.
    	System.out.println(Document2String(docXMLCardDesign));
    	
        // Each entry is "field:value"; fill matching Text values, otherwise Image pictures
        String[] values = inputvalues.split( ";" );
        
        for ( String value : values ) { 
        	boolean bfound = false; 
        	// split drops trailing empty strings, so "logo:" gives one element and "a:b:c" gives
        	// three; only entries with exactly two parts are applied.
        	String[] data = value.split( ":" );
        	
        	if (data.length == 2){
            	@SuppressWarnings("unchecked")
				List<Node> objList = docXMLCardDesign.selectNodes("//Text");
            	if (objList != null && objList.size() > 0){
            		for (int i =0; i< objList.size(); i++){
            			Element element = (Element) objList.get(i);
            			if (element.attribute("field").getText() != null)
            				if (element.attribute("field").getText().equalsIgnoreCase(data[0])){
            					element.element("Value").setText(data[1]);
            					bfound = true;
            					break;
            				}
            		}
            	}
            	// Image elements are searched only when no Text matched, and their picture child
            	// receives the value.
            	if (!bfound){
            		@SuppressWarnings("unchecked")
					List<Node> objListImage = docXMLCardDesign.selectNodes("//Image");
                	if (objListImage != null && objListImage.size() > 0){
                		for (int i =0; i< objListImage.size(); i++){
                			Element element = (Element) objListImage.get(i);
                			if (element.attribute("field").getText() != null)
                				if (element.attribute("field").getText().equalsIgnoreCase(data[0])){
                					element.element("picture").setText(data[1]);
                					break;
                				}
                		}
                	}
            		
            	}
            	
        	}
        }
    	System.out.println(Document2String(docXMLCardDesign));
    }
    // XML TO STRING
    public String Document2String(Document doc)
    {
        String xml = "";
    	try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter (out, format);
            writer.write(doc);
            writer.close();
            // toString decodes the bytes with the platform default charset.
            xml = out.toString();
            out.close();
        }
        catch (Exception e){
        	// On any failure a dialog is shown and the empty string is returned.
        	JOptionPane.showMessageDialog(null, "Error Convert Document" );
		}
		return xml;
    }
    
}
