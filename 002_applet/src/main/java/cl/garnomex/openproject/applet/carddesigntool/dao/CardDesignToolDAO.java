package cl.garnomex.openproject.applet.carddesigntool.dao;

import cl.garnomex.openproject.applet.carddesigntool.bo.CardDesignToolBO;
import cl.garnomex.openproject.applet.carddesigntool.bo.CardDesignToolWS;
import cl.garnomex.openproject.applet.config.Messages;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Class: CardDesignToolDAO
 * 
 * Description:
 * Class to access the CardDesignData, you can get and set this data.
 * 
 *
 */
public class CardDesignToolDAO {
	
    /**
     * Variable to access strCardTemplatesName
     * String: strCardTemplatesName
     */
	public String strCardTemplatesName = "";
	
	/**
	 * Method to get CardDesignData data from service
	 * @param strCardTemplateId
	 * @return
	 */
	public String getCardDesignData(String strCardTemplateId) {
		
        CardDesignToolWS objWS = new CardDesignToolWS();
        return objWS.getCardDesignToolDataFromWS(strCardTemplateId);
	}

	/**
	 * Method to set data from CardDesignData in service
	 * @param strCardTemplateId
	 * @param strXML
	 * @param strCustomerID
	 * @param strCardTemplatesName
	 * @param bteImage
	 * @return
	 */
	public String setCardDesignData(String strCardTemplateId, String strXML, String strCustomerID,
			                        String strCardTemplatesName, byte[] bteImage) {
		
		CardDesignToolWS objWS = new CardDesignToolWS();
		//Send the data to the service and return its response
		return objWS.setCardDesignToolWSFromData(strCardTemplateId, strXML, strCustomerID,
				                                             strCardTemplatesName, bteImage);
	}

	/**
	 * Method to get the CardDesignData in a XML document
	 * @param strCardTemplateId
	 * @return
	 */
	public Document getCardDesignDocumentXML(String strCardTemplateId) {
		//Get the Card Design Data
        String strXML = getCardDesignData(strCardTemplateId);
        // Returns null after showing the error dialog when the service text is not well-formed
        // XML; callers must check for null.
        Document docXMLCardDesign = null;
        //try for parse the xml and return the document object
	    try{
	    	//Create a SaxReader Object
	    	SAXReader objReader = new SAXReader();
	    	//Return the document data object
	    	docXMLCardDesign = objReader.read(new StringReader(strXML));
	    	return docXMLCardDesign;
	    }catch(DocumentException objEx){
	        //In case of any error, advise to the user
	    	JOptionPane.showMessageDialog(null, Messages.getString("error.createDocument"));
	    }
	    return docXMLCardDesign;
	}
    
	/**
	 * Blanks the picture text of every front Image node before the document is sent, so docCardXML
	 * is changed in place for the caller too. The name prompt only runs when a new
	 * CardDesignToolBO reports a null template name; otherwise a message showing that saved
	 * name is shown and nothing is sent.
	 */
	public void saveCardXML(Document docCardXML, String strCardTemplateId,
		                                   String strCustomerID, byte[] bteImage) {
		///Image reference definition
		String tempImage = "";
		//Select every front image node to empty the picture info which is not necessary to save
		List lstIcons = docCardXML.selectNodes("//CardDesign/Front/Image");
		//search every node in the icons list to replace it
		Iterator itIcons = lstIcons.iterator();
		// An empty node list skips the loop; tempImage keeps only the last picture read and is not
		// used afterwards.
		while (itIcons.hasNext()) {
		    Node node = (Node)itIcons.next();
		    //Save the image info
		    tempImage = node.selectSingleNode("picture").getText();
		    //Replace the image node with emty info
		    node.selectSingleNode("picture").setText("");
		}
		// This is a fresh BO, so its name comes from whatever state a new instance starts with,
		// not from any earlier save.
		CardDesignToolBO objCardDesignBo = new CardDesignToolBO();
		String name=objCardDesignBo.getStrCardTemplatesName();
		//in case is null the strCardTemplatesName will ask for a name 
		if(name == null){
		strCardTemplatesName=JOptionPane.showInputDialog(null,
                                                             Messages.getString("message.enterName"),Messages.getString("message.saveTemplate"),
                                                             JOptionPane.ERROR_MESSAGE);
		// A cancelled dialog returns null; "false" is used as the cancel marker, so a template
		// literally named "false" is treated as not saved.
		if(strCardTemplatesName==null){
			strCardTemplatesName="false";
		}
		// Keeps asking while the name is empty; the second condition is always true when the first
		// is, so only a non-empty name or a cancel ends the loop.
		while(strCardTemplatesName.equals("")&&!(strCardTemplatesName.equals("false"))){
		JOptionPane.showMessageDialog(null,Messages.getString("message.pleaseName"));
		strCardTemplatesName=JOptionPane.showInputDialog(null,
                Messages.getString("message.enterName"),Messages.getString("message.saveTemplate"),
                JOptionPane.ERROR_MESSAGE);
                if(strCardTemplatesName==null){
                strCardTemplatesName="false";
   }
}		
		if(strCardTemplatesName.equals("false")){
		JOptionPane.showMessageDialog(null, Messages.getString("message.notSaved"));
		}else{
		objCardDesignBo.setStrCardTemplatesName(strCardTemplatesName);
		// The name is read from the field, which the prompt above has filled; the server reply is
		// expected to be XML holding a response message.
		String strResult = setCardDesignData(strCardTemplateId, docCardXML.asXML(), strCustomerID,
				strCardTemplatesName, bteImage);
		strResult = parseXml(strResult);
		JOptionPane.showMessageDialog(null,strResult);
		}		
		}else{
			JOptionPane.showMessageDialog(null,Messages.getString("message.namesave")+name);
		}
	}
	
	/**
	 * Method to obtein the message of the response from the document
	 * @param strXml
	 * @return
	 */
	public String parseXml(String strXml){
		// If parsing fails the dialog is shown and the reply itself is returned.
		Document docXMLCardDesignTechnology = null;
		//try to create the document with the string objet 
		    try{
		    	//Create a sax reader object
		    	SAXReader objReader = new SAXReader();
		    	//Read the string strXML and convert it into an object document.
		    	docXMLCardDesignTechnology = objReader.read(new StringReader(strXml));
		    	
		    }catch(DocumentException objEx){
		    	//If any error occurs advisie the user
		    	JOptionPane.showMessageDialog(null, Messages.getString("error.createDocument"));
		    	return strXml;
		    }
		    //ParseXml
			List nodeMessage = docXMLCardDesignTechnology.selectNodes("//response");
			//Take the first response node to read its message
			Iterator itMessage = nodeMessage.iterator();
			// Takes only the first response node; with no response node next() throws, and a
			// missing message child makes getText fail on null.
			Node node = (Node)itMessage.next();
			return node.selectSingleNode("message").getText();
	}
}
