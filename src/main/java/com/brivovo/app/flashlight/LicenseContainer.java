/*
 * Supplies the text of a licence agreement dialog, its title and button labels, and the value the
 * licensing library asks for through getMagicNumber(). All texts are constant strings returned
 * unchanged by plain getters. The constructor's only work is to hash the magic value with
 * Encryption.SHA1 into strMagicHash. Java runs field initializers before a constructor body, so
 * strMagic is already set when that hash is computed, even though its declaration comes after the
 * constructor. The checked exceptions on the constructor come from the hashing call, so any code
 * creating an instance must handle them.
 */
package com.brivovo.app.flashlight;

import com.brivovo.lib.Encryption;
import com.brivovo.lib.Licenser;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Licence dialog texts and the magic value handed to the licensing library.
 */
public class LicenseContainer implements Licenser
{
    /**
     * Throws NoSuchAlgorithmException or UnsupportedEncodingException straight from
     * Encryption.SHA1. In that case no instance is produced, so the caller gets neither the texts
     * nor the hash.
     */
    public LicenseContainer()
            throws NoSuchAlgorithmException,
            UnsupportedEncodingException
    {
        // Replaces the null initial value of strMagicHash. Instance initializers have already run
        // at this point, so strMagic holds its full concatenated value here.
        strMagicHash = Encryption.SHA1(strMagic);
    }

     /**
      * Title, accept label and reject label for the agreement dialog, each a compile-time constant
      * returned as-is by its getter.
      */
     final String strTitle = "Flashlight Plus License Agreement";
     final String strAccept = "Accept";
     final String strReject = "Reject";
     /**
      * The three literals are joined at compile time into a single constant expression, and
      * getMagicNumber() returns that value unhashed.
      */
     final String strMagic = "29384" + "!" + "Glaskj23%$dkfj";
     /**
      * Non-final and visible within the package: null until the constructor finishes, then the
      * string returned by Encryption.SHA1. No getter in this class returns it.
      */
     String strMagicHash = null;
     final String strLicenseText = "END-USER LICENSE AGREEMENT FOR \"Flashlight Plus\" IMPORTANT PLEASE READ THE TERMS"
            +" AND CONDITIONS OF THIS LICENSE AGREEMENT CAREFULLY BEFORE USING THIS"
            +" PRODUCT: This End-User License Agreement (\"EULA\") is a legal agreement"
            +" between you (either an individual or a single entity) and Northwind Apps"
            +" Ltd., (referred to as \"DEVELOPER\"), for the software product(s)"
            +" identified above which may include associated software components, media,"
            +" printed materials, and \"online\" or electronic data and documentation"
            +" (referred to as \"SOFTWARE PRODUCT\"). By installing, copying, or otherwise"
            +" using the SOFTWARE PRODUCT, you agree to be bound by the terms of this EULA."
            +" This license agreement represents the entire agreement concerning the program"
            +" between you and the DEVELOPER and it supersedes any prior proposal,"
            +" representation, or understanding between the parties. If you do not agree to"
            +" the terms of this EULA, do not install or use the SOFTWARE PRODUCT.\n"
            +"\n"
            +"The SOFTWARE PRODUCT is protected by copyright laws and international copyright"
            +" treaties, as well as other intellectual property laws and treaties.\n"
            +"\n"
            +"1. GRANT OF LICENSE. \n"
            +"The SOFTWARE PRODUCT is licensed as follows: \n"
            +"(a) Installation and Use.\n"
            +"DEVELOPER grants you the right to install and use a copy of the SOFTWARE"
            +" PRODUCT on your mobile device running a validly licensed copy of the"
            +" operating system for which the SOFTWARE PRODUCT was designed [e.g. Android"
            +" 1.0, Android 1.5].\n"
            +"(b) Backup Copies.\n"
            +"You may NOT make copies of the SOFTWARE PRODUCT for any purpose.\n"
            +"\n"
            +"2. DESCRIPTION OF OTHER RIGHTS AND LIMITATIONS.\n"
            +"(a) Maintenance of Copyright Notices.\n"
            +"You must not remove or alter any copyright notices on any and all copies of"
            +" the SOFTWARE PRODUCT.\n"
            +"(b) Distribution.\n"
            +"You may not distribute copies of the SOFTWARE PRODUCT to third parties.\n"
            +"(c) Prohibition on Reverse Engineering, Decompilation, and Disassembly.\n"
            +"You may not reverse engineer, decompile, or disassemble the SOFTWARE PRODUCT,"
            +" except and only to the extent that such activity is expressly permitted by"
            +" applicable law notwithstanding this limitation. \n"
            +"(d) Derivative Works.\n"
            +"You may not create derivative works based upon the SOFTWARE PRODUCT. \n"
            +"(e) Trademarks.\n"
            +"This EULA does not grant you any right to use any trademarks or service marks"
            +" of the DEVELOPER. \n"
            +"(f) Export.\n"
            +"You acknowledge that the laws and regulations of the United States and Canada"
            +" restrict the export and re-export of the SOFTWARE PRODUCT to restricted"
            +" countries and agree not to export or re-export the SOFTWARE PRODUCT to"
            +" restricted countries without the appropriate approval of the United States"
            +" and/or Canadian governments. \n"
            +"(g) Rental.\n"
            +"You may not rent, lease, or lend the SOFTWARE PRODUCT.\n"
            +"(h) Product Updates and Upgrades.\n"
            +"The DEVELOPER may provide updates to the SOFTWARE PRODUCT (\"Support"
            +" Services\") for new features and defect resolutions. These new versions of"
            +" the SOFTWARE PRODUCT may be purchased separately and is not part of this"
            +" SOFTWARE PRODUCT and agreement. \n"
            +"(i) Compliance with Applicable Laws.\n"
            +"You must comply with all applicable laws regarding use of the SOFTWARE"
            +" PRODUCT.\n"
            +"\n"
            +"3. INTERNET USAGE \n"
            +"This product connects to the internet to retrieve advertisements and webpages"
            +" from sponsors. It is the user's responsibility to pay any incurred internet"
            +" and data usage costs.\n"
            +"\n"
            +"4. TERMINATION \n"
            +"Without prejudice to any other rights, the DEVELOPER may terminate this EULA if"
            +" you fail to comply with the terms and conditions of this EULA. In such event,"
            +" you must destroy all copies of the SOFTWARE PRODUCT in your possession.\n"
            +"\n"
            +"5. COPYRIGHT\n"
            +"All title, including but not limited to copyrights, in and to the SOFTWARE"
            +" PRODUCT and any copies thereof are owned by the DEVELOPER or its suppliers."
            +" All title and intellectual property rights in and to the content which may be"
            +" accessed through use of the SOFTWARE PRODUCT is the property of the"
            +" respective content owner and may be protected by applicable copyright or other"
            +" intellectual property laws and treaties. This EULA grants you no rights to use"
            +" such content. All rights not expressly granted are reserved by the DEVELOPER\n"
            +"\n"
            +"6. NO WARRANTIES\n"
            +"The DEVELOPER expressly disclaims any warranty for the SOFTWARE PRODUCT. The"
            +" SOFTWARE PRODUCT is provided 'As Is' without any express or implied warranty"
            +" of any kind, including but not limited to any warranties of merchantability,"
            +" noninfringement, or fitness of a particular purpose. The DEVELOPER does not"
            +" warrant or assume responsibility for the accuracy or completeness of any"
            +" information, text, graphics, links or other items contained within the"
            +" SOFTWARE PRODUCT. The DEVELOPER makes no warranties respecting any harm that"
            +" may be caused by the transmission of a computer virus, worm, malware, or"
            +" other such computer program. The DEVELOPER further expressly disclaims any"
            +" warranty or representation to Authorized Users or to any third party.\n"
            +"\n"
            +"7. LIMITATION OF LIABILITY\n"
            +"In no event shall the DEVELOPER be liable for any damages (including, without"
            +" limitation, lost profits, work stoppage, business interruption, malfunction,"
            +" lost information, or for any and all other damages or losses) rising out of"
            +" 'Authorized Users' use of or inability to use the SOFTWARE PRODUCT, even if"
            +" the DEVELOPER has been advised of the possibility of such damages. In no"
            +" event will the DEVELOPER be liable for loss of data or for indirect, special,"
            +" incidental, consequential (including lost profit), or other damages based in"
            +" contract, tort or otherwise. The DEVELOPER shall have no liability with"
            +" respect to the content of the SOFTWARE PRODUCT or any part thereof, including"
            +" but not limited to errors or omissions contained therein, libel, infringements"
            +" of rights of publicity, privacy, trademark rights, business interruption,"
            +" personal injury, loss of privacy, moral rights or the disclosure of"
            +" confidential information.\n"
            +"\n"
            +"8. NO ASSIGNMENT\n"
            +"Neither this Agreement nor any interest in this Agreement may be assigned by"
            +" Licensee without the prior express written approval of the DEVELOPER\n"
            +"\n"
            +"9. SEVERABILITY\n"
            +"If any term of this Agreement is held by a court of competent jurisdiction to"
            +" be invalid or unenforceable, then this Agreement, including all of the"
            +" remaining terms, will remain in full force and effect as if such invalid or"
            +" unenforceable term had never been included.\n"
            +"\n"
            +"10. GOVERNING LAW\n"
            +"This agreement shall be governed by and construed in accordance with the laws"
            +" of the Province of Ontario and the laws of Canada applicable therein.\n"
            +"\n"
            +"11. FINAL AGEEMENT\n"
            +"This Agreement terminates and supersedes all prior understandings or agreements"
            +" on the subject matter hereof. This Agreement may be modified only by a further"
            +" writing that is duly executed by both parties.\n"
            +"\n";

    /**
     * The only method here marked as overriding Licenser. It returns the plain concatenated value,
     * not strMagicHash.
     */
    @Override
    public String getMagicNumber() {
        return strMagic;
    }

    /**
     * Each getter from here on returns a final field fixed when the instance is built, so repeated
     * calls and separate instances yield the same interned strings.
     */
    public String getTitle() {
        return strTitle;
    }

    /**
     * Returns the full agreement as one string; splitting it into paragraphs is left to the
     * caller, which can use the embedded newlines.
     */
    public String getLicenseStatement() {
        return strLicenseText;
    }

    public String getAcceptStatement() {
        return strAccept;
    }

    public String getRejectStatement() {
        return strReject;
    }
}
