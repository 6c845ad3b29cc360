/*
 * Loads a card template's technology description from the DAO as a dom4j document and answers
 * questions about it, such as track and sector counts, data sizes and the security flag. It fills
 * the magnetic stripe and Mifare 1K panels from that document, then builds a new document from
 * those panels and sends it back through the DAO. The template id must be set and the load method
 * called before any getter or init method, because they all read the loaded document and field
 * model. Each Data text is a list of tokens joined by semicolons: Fixed:text becomes a text field,
 * Input a label and FieldID:id a combo box.
 */
package cl.garnomex.openproject.applet.carddesigntecnology.bo;

import cl.garnomex.openproject.applet.carddesigntecnology.bean.CardDesignTecnologySecurityBean;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyBaseComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.component.CardDesignTecnologyFixedComponent;
import cl.garnomex.openproject.applet.carddesigntecnology.dao.CardDesignTecnologyDAO;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyDropPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMagneticStripePanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyMifare1KPanel;
import cl.garnomex.openproject.applet.carddesigntecnology.panel.CardDesignTecnologyPanel;
import cl.garnomex.openproject.applet.config.Messages;
import cl.garnomex.openproject.applet.util.ComboBoxItem;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CardDesignTecnologyBO {

    /**
     * Set only by getCardDesignTecnologyDocumentFromXML; every reader and init method below
     * queries it, so they fail with a null pointer if called before loading.
     */
    private Document inputDocument;
    /**
     * Holds one item per Field, shown by its Description text and valued by its id attribute;
     * saveCardTecnologyInformation writes the items back as FieldNameDatas in the same order.
     */
    private DefaultComboBoxModel fieldNameData;

    /**
     * Static, so one id is shared by every instance; the instance setter below writes this
     * class-wide value, and both loading and saving use it.
     */
    public static String strCardTemplateId;

    public void setStrCardTemplateId(String strSendCardTemplateId) {
        strCardTemplateId = strSendCardTemplateId;
    }

    /**
     * Builds a fresh field model on each call, replacing the previous one. Field and Description
     * nodes are paired by position, so each Field must have exactly one Description: a Field
     * without one shifts later descriptions onto the wrong ids, or makes get(i) run past the end
     * of the description list.
     */
    public void getCardDesignTecnologyDocumentFromXML() {

        CardDesignTecnologyDAO cardDesignTecnologyDAO = new CardDesignTecnologyDAO();
        inputDocument = cardDesignTecnologyDAO.getCardDesignTecnologyDocumentFromXML(strCardTemplateId);

        List nodesField=inputDocument.selectNodes("//CardDesignTechnology/FieldNameDatas/Field");
        List nodesDescr=inputDocument.selectNodes("//CardDesignTechnology/FieldNameDatas/Field/Description");

        fieldNameData = new DefaultComboBoxModel();

        for (int i=0; i < nodesField.size(); i++) {
            Element fieldNode = (Element)nodesField.get(i);
            Element descrNode = (Element)nodesDescr.get(i);

            ComboBoxItem fixedNameItem = new ComboBoxItem(descrNode.getText(), fieldNode.attributeValue("id"));
            fieldNameData.addElement(fixedNameItem);
        }
    }

    public DefaultComboBoxModel getFieldNameData() {
        return fieldNameData;
    }

    /**
     * True only when the first Security text is exactly 011, the value saveMifare1K writes when
     * the panel's security is on; any other text, 000 included, gives false. A document without a
     * Security element makes get(0) throw.
     */
    public boolean getMifare1KSecurity() {
        String xPath = "//CardDesignTechnology/Mifare1K/Security";
        Element eleSecurity = (Element)inputDocument.selectNodes(xPath).get(0);
        return eleSecurity.getText().equals("011");
    }

    /**
     * Counts Track elements, so a document without a magnetic stripe gives zero rather than an
     * error; getMifare1KSectors counts sectors the same way.
     */
    public int getMagneticStripeTracks() {
        String xPath = "//CardDesignTechnology/MagneticStripe/Track";
        List nodes = inputDocument.selectNodes(xPath);
        return nodes.size();
    }

    public int getMifare1KSectors() {
        String xPath = "//CardDesignTechnology/Mifare1K/Sector";
        List nodes = inputDocument.selectNodes(xPath);
        return nodes.size();
    }

    /**
     * Reads the dataSize attribute of the first MagneticStripe element; a missing element or
     * attribute throws, and a non-numeric value throws NumberFormatException.
     */
    public int getMagneticStripeDataSize() {
        String xPath = "//CardDesignTechnology/MagneticStripe";
        Element eleMagneticStripe = (Element)inputDocument.selectNodes(xPath).get(0);
        return Integer.parseInt(eleMagneticStripe.attribute("dataSize").getText());
    }

    /**
     * True when at least one Sector exists, so a Mifare1K element with no sectors also counts as
     * absent.
     */
    public boolean exitsMifare1K() {
        boolean reponse = true;
        String xPath = "//CardDesignTechnology/Mifare1K/Sector";
        if(inputDocument.selectNodes(xPath).isEmpty())
        {
        	reponse = false;
        }
        return reponse;
    }

    public int getMifare1KDataSize() {
        String xPath = "//CardDesignTechnology/Mifare1K";
        Element eleMifare1K = (Element)inputDocument.selectNodes(xPath).get(0);
        return Integer.parseInt(eleMifare1K.attribute("dataSize").getText());
    }

    /**
     * The i-th drop panel takes the i-th Track Data text, so the document needs at least as many
     * Data elements as the panel has drop panels; an empty Data text adds nothing to that panel.
     */
    public void initMagneticStripePanel(CardDesignTecnologyMagneticStripePanel cardDesignTecnologyMagneticStripePanel,
                                        CardDesignTecnologyPanel cdtpContainerPanel,
                                        CardDesignTecnologyPanel cdtpMainPanel) {
        List<CardDesignTecnologyDropPanel> listDataComponents = cardDesignTecnologyMagneticStripePanel.getListData();
        List<Node> dataNodes = inputDocument.selectNodes("//CardDesignTechnology/MagneticStripe/Track/Data");

        for (int i = 0; i < listDataComponents.size(); i ++){
            if(!dataNodes.get(i).getText().isEmpty()){
                CardDesignTecnologyDropPanel dropDataPanel = listDataComponents.get(i);
                // Example: Fixed:ABC;Input;FieldID:7 adds, in this order, a text field holding
                // ABC, an empty label and a combo box given 7.
                String [] strData = dataNodes.get(i).getText().split(";");

                for (int j = 0; j < strData.length; j ++){
                    // Each token is known by its start, so a fixed text holding a keyword adds
                    // one child only.
                    if(strData[j].startsWith("Fixed:")){
                        // Everything after the first colon is the fixed text, colons included.
                        String [] fixedData = strData[j].split(":", 2);
                        dropDataPanel.addChildComponent(JTextField.class.getName(),
                                                        fixedData.length == 2 ? fixedData[1] : "",
                                                        cdtpContainerPanel,
                                                        cdtpMainPanel);
                    }

                    // Only the exact token Input matches, so Input followed by spaces or other
                    // text adds nothing.
                    if(strData[j].equals("Input"))
                    dropDataPanel.addChildComponent(JLabel.class.getName(),
                    								"",
                                                    cdtpContainerPanel,
                                                    cdtpMainPanel);

                    if(strData[j].startsWith("FieldID:")){
                        // Unlike Fixed, this split has no limit: FieldID:7 gives two parts and the
                        // value 7, while FieldID: gives one part and FieldID:a:b gives three, and
                        // both of these fall back to an empty value.
                        String [] fieldData = strData[j].split(":");
                        dropDataPanel.addChildComponent(JComboBox.class.getName(),
                                                        fieldData.length == 2 ? fieldData[1] : "",
                                                        cdtpContainerPanel,
                                                        cdtpMainPanel);
                    }
                }
            }
        }
    }

    /**
     * Security beans are matched by position with the Data, KEYA, KEYB and ACL node lists, so the
     * document needs at least as many of each as there are beans, one set per sector in the same
     * order.
     */
    public void initMifare1KPanel(CardDesignTecnologyMifare1KPanel cardDesignTecnologyMifare1KPanel,
                                  CardDesignTecnologyPanel cdtpContainerPanel,
                                  CardDesignTecnologyPanel cdtpMainPanel) {
        List<CardDesignTecnologySecurityBean> listMifare1KBean = cardDesignTecnologyMifare1KPanel.getListSecurityBeans();
        List<Node> dataNodes = inputDocument.selectNodes("//CardDesignTechnology/Mifare1K/Sector/Data");
        List<Node> keyANodes = inputDocument.selectNodes("//CardDesignTechnology/Mifare1K/Sector/KEYA");
        List<Node> keyBNodes = inputDocument.selectNodes("//CardDesignTechnology/Mifare1K/Sector/KEYB");
        List<Node> aclNodes = inputDocument.selectNodes("//CardDesignTechnology/Mifare1K/Sector/ACL");

        for (int i = 0; i < listMifare1KBean.size(); i ++){
            CardDesignTecnologySecurityBean mifare1KBean = listMifare1KBean.get(i);

            Element keyA = (Element)keyANodes.get(i);
            mifare1KBean.getTxtKeyA().setText(keyA.getText());
            Element keyB = (Element)keyBNodes.get(i);
            mifare1KBean.getTxtKeyB().setText(keyB.getText());
            Element acl = (Element)aclNodes.get(i);
            // The stored ACL code is shown as its description; a code outside the six known ones
            // shows empty text, which saving turns back into an empty code.
            mifare1KBean.getTxtACL().setText(getACLDescription(acl.getText()));

            CardDesignTecnologyDropPanel dropDataPanel = mifare1KBean.getDropPanel();

            // There is no empty check here as in the stripe loader: an empty Data text splits into
            // one empty token, which matches none of the three tests, so no child is added.
            String [] strData = dataNodes.get(i).getText().split(";");

            for (int j = 0; j < strData.length; j ++){
                if(strData[j].startsWith("Fixed:")){
                    String [] fixedData = strData[j].split(":", 2);
                    dropDataPanel.addChildComponent(JTextField.class.getName(),
                                                    fixedData.length == 2 ? fixedData[1] : "",
                                                    cdtpContainerPanel,
                                                    cdtpMainPanel);
                }

                if(strData[j].equals("Input"))
                dropDataPanel.addChildComponent(JLabel.class.getName(),
                								"",
                                                cdtpContainerPanel,
                                                cdtpMainPanel);

                if(strData[j].startsWith("FieldID:")){
                    String [] fieldData = strData[j].split(":");
                    dropDataPanel.addChildComponent(JComboBox.class.getName(),
                                                    fieldData.length == 2 ? fieldData[1] : "",
                                                    cdtpContainerPanel,
                                                    cdtpMainPanel);
                }
            }
        }
    }

    /**
     * Builds a new document instead of editing inputDocument, so nothing from the loaded one is
     * kept except what the panels and the field model hold. Nothing is sent when either part fails
     * validation, and the half-built document is then dropped.
     */
    public void saveCardTecnologyInformation(CardDesignTecnologyMagneticStripePanel cardDesignTecnologyMagneticStripePanel,
                                             CardDesignTecnologyMifare1KPanel cardDesignTecnologyMifare1KPanel) {
        Document cardDocumentRoot = DocumentHelper.createDocument();
        CardDesignTecnologyDAO save = new CardDesignTecnologyDAO();

        Element elCardDesignTecnology = cardDocumentRoot.addElement("CardDesignTechnology");

        // The && stops after a failed magnetic stripe, so Mifare 1K errors are reported only once
        // the stripe passes.
        if(saveMagneticStripe(elCardDesignTecnology,cardDesignTecnologyMagneticStripePanel) &&
           saveMifare1K(elCardDesignTecnology, cardDesignTecnologyMifare1KPanel)){

            Element eleFieldNameData = elCardDesignTecnology.addElement("FieldNameDatas");
            for (int i = 0; i < fieldNameData.getSize(); i++){
                Element field = eleFieldNameData.addElement("Field").addAttribute("id", ((ComboBoxItem)fieldNameData.getElementAt(i)).getValue());
                Element descr = field.addElement("Description");
                descr.setText(((ComboBoxItem)fieldNameData.getElementAt(i)).getName());
            }
            // The DAO's reply is expected to be XML with a response message, which parseXml
            // extracts for the dialog.
            String strResult = save.setCardDesignTechnologyData(strCardTemplateId, cardDocumentRoot.asXML());
            JOptionPane.showMessageDialog(null, parseXml(strResult));
            System.out.println(cardDocumentRoot.asXML());
        }
    }

    /**
     * Writes one Track per drop panel with 1-based ids, and takes the MagneticStripe dataSize from
     * the first drop panel's text length, so the panel must hold at least one drop panel. Returns
     * false at the first Fixed component with empty text, after an error dialog naming the track.
     */
    public boolean saveMagneticStripe(Element eleCardDocumentRoot,
                                      CardDesignTecnologyMagneticStripePanel cardDesignTecnologyMagneticStripePanel){
        boolean saveOk = true;
        Element elMagneticStripe = eleCardDocumentRoot.addElement("MagneticStripe").addAttribute("dataSize", String.valueOf(cardDesignTecnologyMagneticStripePanel.getListData().get(0).getTextLegth()));

        List<CardDesignTecnologyDropPanel> listDataPanel = cardDesignTecnologyMagneticStripePanel.getListData();

        for (int i = 0; i < listDataPanel.size() && saveOk; i++){
            CardDesignTecnologyDropPanel dropPanel = listDataPanel.get(i);
            Element eleTrack = elMagneticStripe.addElement("Track").addAttribute("id", String.valueOf(i+1));

            List<CardDesignTecnologyBaseComponent> listDataComponent = dropPanel.getListComponent();

            String strData = "";

            for (int j = 0; j < listDataComponent.size(); j ++){
                CardDesignTecnologyBaseComponent component = listDataComponent.get(j);
                if(component instanceof CardDesignTecnologyFixedComponent){
                    JTextField textFixed = (JTextField)component.getComponentToDrop();
                    if(textFixed.getText().isEmpty()){
                        JOptionPane.showMessageDialog(cardDesignTecnologyMagneticStripePanel,
                                                               Messages.getString("error.track") + String.valueOf(i+1),
                                                               Messages.getString("error.tittle"),
                                                               JOptionPane.ERROR_MESSAGE);
                        saveOk = false;
                        // The break ends this track's loop and saveOk ends the outer one, so this
                        // Track gets no Data element and later tracks are not written.
                        break;
                    }
                }
                strData += component.getTextToXml() + ";";
            }

            if(saveOk){
                Element eleData = eleTrack.addElement("Data");
                // Each component adds its text and a semicolon, and the last semicolon is cut:
                // Fixed:ABC; then Input; gives Fixed:ABC;Input. A track with no components gets an
                // empty Data text.
                eleData.setText(strData.isEmpty() ? "" : strData.substring(0, strData.length() - 1));
            }
        }
        return saveOk;
    }

    public boolean saveMifare1K(Element eleCardDocumentRoot,
                                CardDesignTecnologyMifare1KPanel cardDesignTecnologyMifare1KPanel){
        // A template without Mifare 1K has no panel (null): only the magnetic stripe is written.
        if (cardDesignTecnologyMifare1KPanel == null) return true;
        boolean saveOk = true;
        // Mirrors saveMagneticStripe with sectors in place of tracks: dataSize comes from the
        // first entry of getListData, so that list must not be empty, and sector ids start at 0
        // instead of 1.
        Element elMifare1K = eleCardDocumentRoot.addElement("Mifare1K").addAttribute("dataSize", String.valueOf(cardDesignTecnologyMifare1KPanel.getListData().get(0).getTextLegth()));

        List<CardDesignTecnologySecurityBean> listMifare = cardDesignTecnologyMifare1KPanel.getListSecurityBeans();

        for (int i = 0; i < listMifare.size() && saveOk ; i++){

            CardDesignTecnologySecurityBean mifareBean = listMifare.get(i);

            Element eleSector = elMifare1K.addElement("Sector").addAttribute("id", String.valueOf(i));

            List<CardDesignTecnologyBaseComponent> listDataComponent = mifareBean.getDropPanel().getListComponent();

            String strData = "";

            for (int j = 0; j < listDataComponent.size(); j ++){
                CardDesignTecnologyBaseComponent component = listDataComponent.get(j);
                if(component instanceof CardDesignTecnologyFixedComponent){
                    JTextField textFixed = (JTextField)component.getComponentToDrop();
                    if(textFixed.getText().isEmpty()){
                        JOptionPane.showMessageDialog(cardDesignTecnologyMifare1KPanel,
                                                      Messages.getString("error.sector") + String.valueOf(i),
                                                      Messages.getString("error.tittle"),
                                                      JOptionPane.ERROR_MESSAGE);
                        saveOk = false;
                        break;
                    }
                }
                strData += component.getTextToXml() + ";";
            }

            if(saveOk){
                Element eleData = eleSector.addElement("Data");
                eleData.setText(strData.isEmpty() ? "" : strData.substring(0, strData.length() - 1));

                Element eleKeyA = eleSector.addElement("KEYA");
                eleKeyA.setText(mifareBean.getTxtKeyA().getText());
                Element eleKeyB = eleSector.addElement("KEYB");
                eleKeyB.setText(mifareBean.getTxtKeyB().getText());

                Element eleACL = eleSector.addElement("ACL");
                // Turns the description text back into its code; text that is not one of the six
                // descriptions is stored as an empty code.
                eleACL.setText(getACLCode(mifareBean.getTxtACL().getText()));
            }
        }

        // Security is added after all sectors and only if every one passed, so a saved document
        // holds it as the last child of Mifare1K, where getMifare1KSecurity reads it back.
        if(saveOk){
            Element eleSecurity = elMifare1K.addElement("Security");
            eleSecurity.addText(cardDesignTecnologyMifare1KPanel.getSecurity() ? "011" : "000");
        }

        return saveOk;
    }

    /**
     * The six ifs test distinct codes, so at most one applies; any other code, including one with
     * extra spaces, gives an empty string. getACLCode holds the same six pairs reversed, so a
     * known code survives a load and save unchanged.
     */
    public String getACLDescription(String aclCode) {
        String aclDescription = "";

        if (aclCode.equals("000")) aclDescription = "R/W Key A|B";
        if (aclCode.equals("010")) aclDescription = "R Key A|B W Never";
        if (aclCode.equals("110")) aclDescription = "R Key A|B W Key B";
        if (aclCode.equals("011")) aclDescription = "R/W Key B";
        if (aclCode.equals("101")) aclDescription = "R Key B W Never";
        if (aclCode.equals("111")) aclDescription = "Never";

        return aclDescription;
    }

    /**
     * Inverse of getACLDescription; the description must match one of the six texts exactly, or
     * the code is empty.
     */
    public String getACLCode(String aclDescription) {
        String aclCode = "";

        if (aclDescription.equals("R/W Key A|B")) aclCode = "000";
        if (aclDescription.equals("R Key A|B W Never")) aclCode = "010";
        if (aclDescription.equals("R Key A|B W Key B")) aclCode = "110";
        if (aclDescription.equals("R/W Key B")) aclCode = "011";
        if (aclDescription.equals("R Key B W Never")) aclCode = "101";
        if (aclDescription.equals("Never")) aclCode = "111";

        return aclCode;
    }

    /**
     * Pulls the message text out of the first response element in the reply; a reply that is no
     * XML is given back as it is, after the error dialog.
     */
    public String parseXml(String strXml){

        Document docXMLCardDesignTechnology = null;

        try {
            SAXReader reader = new SAXReader();
            // External entities resolve to empty content
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            docXMLCardDesignTechnology = reader.read(new StringReader(strXml));
        } catch (DocumentException e) {
        	JOptionPane.showMessageDialog(null,Messages.getString("error.createDocument"));
        	return strXml;
        }

        // Searches the whole reply, so a response element nested anywhere counts, and only the
        // first one found is used.
        List nodeMessage = docXMLCardDesignTechnology.selectNodes( "//response" );

        Iterator iterMessage = nodeMessage.iterator();
        // With no response element, next() throws NoSuchElementException, and a response without a
        // message child makes getText fail on null.
        Node node = (Node) iterMessage.next();
        return node.selectSingleNode("message").getText();
    }

}
