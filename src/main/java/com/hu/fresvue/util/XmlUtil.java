/*
 * Reads application settings from config.xml, which is parsed once into a shared DOM document
 * behind a lazily created single instance. getInstance(model) also AES-encrypts a model name into
 * an XML tag name: check tests whether that tag exists, and getNodeValue decrypts the children of
 * that tag with the cipher that initConfig builds. The typed getters parse those decrypted
 * strings, while getAppName and getBtnBackColor read plain text. All state is static, so every
 * caller sees the same document, cipher and tag name.
 */
package com.hu.fresvue.util;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XmlUtil {

    private static final Logger logger = LoggerFactory.getLogger(XmlUtil.class.getName());

    /**
     * Created on the first getInstance call of either overload, and only that call runs
     * initConfig, so config.xml is parsed once per process.
     */
    private static XmlUtil xmlUtil;

    /**
     * Stays null if initConfig fails, and the readers then fall back to an empty string or false.
     */
    private static Document document;

    /**
     * Set from the first non-empty model given to getInstance; a later model leaves it unchanged
     * while it is non-empty.
     */
    private static String encryptedModel;

    /**
     * Decrypt-mode cipher shared by every getNodeValue call; doFinal leaves it ready for the next
     * value.
     */
    private static Cipher cipher;

    public static XmlUtil getInstance(String model) {
        if (xmlUtil == null) {
            xmlUtil = new XmlUtil();
            initConfig();
        }
        if(!StringTool.isNotEmpty(encryptedModel) && StringTool.isNotEmpty(model)){
            encryptedModel = xmlUtil.getEncryptModel(model);
        }
        return xmlUtil;
    }

    /**
     * model加密
     */
    private String getEncryptModel(String model) {
        // Encrypts model, Base64-encodes the ciphertext, keeps only letters and digits, and
        // prefixes "A" so that the tag name starts with a letter. Arrays.copyOf pads or cuts the
        // key bytes to 16, an AES-128 key. On any failure the error is logged and model is
        // returned as it was.
        try {
            byte[] betyFive = "REPLACE_ME_KEY16".getBytes("UTF-8");

            Cipher betyFiveCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            betyFiveCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(betyFive, 16), "AES"));
            model = new String(Base64.getEncoder().encode(betyFiveCipher.doFinal(model.getBytes("UTF-8"))));

            //xml标签不支持 + 和 =
            model = "A" + model.replaceAll("[^a-zA-Z0-9]", "");
        } catch (Exception e) {
            logger.error("getEncryptModel failed", e);
        }
        return model;
    }

    public static XmlUtil getInstance() {
        if (xmlUtil == null) {
            xmlUtil = new XmlUtil();
            initConfig();
        }
        return xmlUtil;
    }

    public String getAppName() {
        if (document != null) {
            String appName = "";
            try {
                // With no APP-NAME element, item(0) is null; the exception is caught and logged,
                // and the empty default is returned.
                appName = document.getElementsByTagName("APP-NAME").item(0).getFirstChild().getNodeValue();
            } catch (Exception e) {
                logger.error("getAppName failed", e);
            }
            return appName;
        } else {
            return "";
        }
    }

    public boolean check() {
        try {
            // A null document or any other exception yields false rather than propagating.
            return document.getElementsByTagName(encryptedModel).getLength() > 0;
        } catch (Exception e) {
            logger.error("check failed", e);
            return false;
        }
    }

    private static void initConfig() {
        try {
            byte[] betyFive = "REPLACE_ME_KEY16".getBytes("UTF-8");

            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(betyFive, "AES"));

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // 禁止加载外部实体
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // A failure here or in the cipher setup above leaves document null, and it is only
            // logged.
            document = builder.parse("config.xml");
            document.getDocumentElement().normalize();
        } catch (Exception e) {
            logger.error("initConfig failed", e);
        }
    }

    public String getBtnBackColor() {
        if (document != null) {
            try {
                NodeList btnBackColorNodeList = document.getElementsByTagName("Button-back-color");
                if (btnBackColorNodeList.getLength() <= 0)
                    return "";
                else
                    return btnBackColorNodeList.item(0).getFirstChild().getNodeValue();
            } catch (Exception e) {
                logger.error("getBtnBackColor failed", e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 根据节点名称获取文本内容
     */
    private String getNodeValue(String key) {
        if (document != null) {
            try {
                // Scans only the direct children of the first element named by encryptedModel. A
                // missing tag, a missing child or bad ciphertext all end in the empty string.
                NodeList childNodes = document.getElementsByTagName(encryptedModel).item(0).getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    if (key.equals(childNodes.item(i).getNodeName())) {
                        String aesVal = childNodes.item(i).getFirstChild().getNodeValue();

                        return new String(cipher.doFinal(Base64.getDecoder().decode(aesVal)), "UTF-8");
                    }
                }
            } catch (Exception e) {
                logger.error("getNodeValue failed for key: " + key, e);
            }
        }
        return "";
    }

    public int getPoint() {
        // An empty result from getNodeValue makes parseInt throw NumberFormatException to the
        // caller.
        return Integer.parseInt(getNodeValue("point"));
    }

    public int getMaxDay() {
        return Integer.parseInt(getNodeValue("max-day"));
    }

    public boolean getAllowRepeatStartUp() {
        // Only the exact decrypted text "true" counts; a missing value gives false.
        return "true".equals(getNodeValue("allow-repeat-start-up"));
    }

    public boolean getAllowRepeatRecord() {
        return "true".equals(getNodeValue("allow-repeat-record"));
    }

    // temperature unit: 0-->Celsius; 1-->Fahrenheit
    public float getMaxTemp(int temperatureUnit) {
        // Converts only when the unit is 1, then caps the value at 200 in that unit: with unit 0,
        // a stored 250 returns 200 and a stored 80 returns 80. A missing value makes parseFloat
        // throw NumberFormatException.
        float maxTemp = Float.parseFloat(getNodeValue("max-temp"));
        if (temperatureUnit == 1) {
            maxTemp = CommonUtil.c2f(maxTemp);
        }
        if (maxTemp > 200) {
            maxTemp = 200;
        }
        return maxTemp;
    }

    public float getMinTemp(int temperatureUnit) {
        // A floor instead of a cap: a stored -60 with unit 0 returns -58, and no upper limit
        // applies.
        float minTemp = Float.parseFloat(getNodeValue("min-temp"));
        if (temperatureUnit == 1) {
            minTemp = CommonUtil.c2f(minTemp);
        }
        if (minTemp < -58) {
            minTemp = -58;
        }
        return minTemp;
    }

    public static void main(String[] args) {
        // Decrypts one fixed Base64 string with the same cipher settings and prints the text, or
        // prints the stack trace on failure.
        try {
            byte[] betyFive = "REPLACE_ME_KEY16".getBytes("UTF-8");

            Cipher betyFiveCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            betyFiveCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(betyFive, 16), "AES"));

            System.out.println(new String(betyFiveCipher.doFinal(Base64.getDecoder().decode("qnTMf4I4AJpaLU32os4UsA==")), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
