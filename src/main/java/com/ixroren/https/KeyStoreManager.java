package com.ixroren.https;

import com.obmevel.client.web.StringEncoder;
import com.obmevel.util.StringPadder;
import com.obmevel.util.SystemUtil;
import com.obmevel.util.config.Configurable;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the per-user keystore of the logged-in user and a shared default keystore. All changes to
 * keystore files run the external keytool, and the in-memory copy is reloaded afterwards. It also
 * keeps the trusted publisher suffixes that are persisted as XML.
 */
public class KeyStoreManager 
implements Configurable
{
   // these commands template are formulated to have the following characteristics:
   //	- only one command per line
   //	- each sub-token is delimited by white space
   private static final String IMPORT_COMMAND = "keytool -import -keystore \"{0}\" -storepass {1} -alias {2} -noprompt -file \"{3}\"";
   /**
    * formatCommand splits a template on whitespace before filling in values. A quoted placeholder
    * therefore stays one argument even when its value contains spaces.
    */
   private static final String EXPORT_COMMAND = "keytool -export -keystore \"{0}\" -storepass {1} -alias {2} -file \"{3}\"";
   private static final String DELETE_COMMAND = "keytool -delete -keystore \"{0}\" -storepass {1} -alias {2}";
   private static final String GENKEY_COMMAND = "keytool -genkey -keystore \"{0}\" -storepass {1} -alias {2} -keypass {3} -dname \"{4}\" -validity {5} -keyalg RSA";

   /**
    * Each user's private key and certificate live under this alias, and findPrivateKey and
    * getCertificate read only this alias.
    */
   public static final String DEFAULT_ALIAS = "WCPrivate";
   private static final String DEFAULT_KEYSTORE_PASSWORD = "defaultkeystorepassword";

   private Vector<String> trustedPublishers = new Vector<String>();
   private KeyStore activeKeyStore = null;
   private KeyStore defaultKeyStore = null;
   private String userName = null;
   private String password = null;
   private String settingsName = "settings";
   /**
    * The default keystore is resolved under keyStoreRoot, while user keystores are resolved under
    * settingsName. setKeyStoreLocation sets the two independently.
    */
   private String keyStoreRoot = "./"+settingsName;

   private EventTimer watchdog = null;

   /**
    * Holds the keytool process being executed, so ProcessTimeoutHandler can destroy it on timeout.
    * It is null between commands.
    */
   private Process runningProcess = null;

   public static final String COMPONENT_NAME = "SSLManager";
   public static final String TRUSTED_PUBLISHER_TAG = "TrustedPublisher";
   public static final String DNS_SUFFIX_ATTR = "DNSSuffix";

   // constructor

   /** 
    * Creates a key store manager.
    */
   public KeyStoreManager()
   {
   }

   /**
    * Falls back to the default keystore while nobody is logged in.
    */
   public KeyStore getKeyStore()
   {
      KeyStore ks = getActiveKeyStore();
      if (ks == null) {
         ks = getDefaultKeyStore();
      }
      return ks;
   }

   /**
    * Loaded lazily. If loading fails it stays null, and the next call tries again.
    */
   public synchronized KeyStore getDefaultKeyStore()
   {
      if (defaultKeyStore == null) {
         defaultKeyStore = loadKeyStore(getDefaultKeyStorePath(), getDefaultPassword());
      }
      return defaultKeyStore;
   }

   public synchronized boolean authenticate(String user, String pwd)
   {
      boolean result = false;
      // The previous session is dropped first, so a failed attempt leaves nobody logged in.
      logout();

      // load the user keystore, creating it from the default one if missing

      KeyStore ks = loadUserKeyStore(user);
      // A missing or unreadable user keystore is copied from the default one. A fresh copy alone
      // does not make the login succeed.
      if (ks == null) {
         ks = createUserKeyStore(user);
      } else {
         result = true;
      }

      // if attempt not a success, reject the login.

      if (ks != null) {

         /*
          * If the private key does not exist for this user (ie, 
          * the entry has a null for private key), then create it.
          */

         PrivateKey key = findPrivateKey(ks, user, pwd);
         // findPrivateKey returns null both when the entry is missing and when pwd does not unlock
         // it. In either case the entry is replaced by a new key pair protected by pwd.
         if (key == null) {

            // delete key entry if it exists
            try {
               // Failure is ignored, for example when keytool finds no such alias.
               deleteKeyEntry(DEFAULT_ALIAS, user, pwd);
            } catch (Exception ex) {
            }

            try {
               // create new key entry
               generateKeyPair(DEFAULT_ALIAS,  getDefaultCommonName(), getDefaultCommonName(), 360, user, pwd);
               // generateKeyPair already reloads activeKeyStore, but the local ks must also pick
               // up the new entry.
               ks = loadUserKeyStore(user);
               result = true;
            } catch (KeyStoreException e) {
               e.printStackTrace();
            }

         } else {
            result = true;
         }
      }

      // Session fields change only on success.
      if (result) {
         activeKeyStore = ks;
         userName = user;
         password = pwd;
      }

      return result;
   }

   public synchronized void logout()
   {
      // Only clears the in-memory state; keystore files are left untouched.
      activeKeyStore = null;
      userName = null;
      password = null;
   }

   public KeyStore getActiveKeyStore()
   {
      return activeKeyStore;
   }

   public boolean hasCredentials()
   {
      return (userName != null) && (password != null);
   }

   public PrivateKey getPrivateKey()
   {
      // Null when nobody is logged in.
      return findPrivateKey(getActiveKeyStore(), getUserName(), getPassword());
   }

   private String getUserName()
   {
      return userName;
   }

   private String getPassword()
   {
      return password;
   }

   private KeyStore loadUserKeyStore(String user)
   {
      // The keystore password depends only on the user name, so the file opens without the user's
      // password.
      return loadKeyStore(getKeyStorePath(user), getKeyStorePassword(user));
   }

   /**
    * Returns null on any failure, such as a missing file, wrong password or unreadable data, and
    * logs the message. The stream is closed in every case.
    */
   private KeyStore loadKeyStore(String path, String pwd)
   {
      KeyStore ks = null;
      FileInputStream fis = null;

      try {
         ks = KeyStore.getInstance("JKS");
         fis = new FileInputStream(path);

         // read keystore and check for integrity with password.
         ks.load(fis, pwd.toCharArray());
      } catch (Exception e) {
         System.out.println("Cannot load KeyStore: "+e.getMessage());
         ks = null;
      } finally {
         if (fis != null) {
            try {
               fis.close();
            } catch (IOException e) {
            }
         }
      }

      return ks;
   }

   /**
    * Writes the default keystore to the user's path, protected with the user's keystore password,
    * then reads it back. Returns null if the default keystore is unavailable or the write fails.
    */
   private synchronized KeyStore createUserKeyStore(String user)
   {
      KeyStore ks = null;
      try {
         KeyStore defaultKS = getDefaultKeyStore();
         FileOutputStream fos = new FileOutputStream(getKeyStorePath(user));
    
         defaultKS.store(fos, getKeyStorePassword(user).toCharArray());
    
         // now reload the userKeyStore 
         ks = loadUserKeyStore(user);
      } catch (Exception e) {
         System.out.println("Cannot save KeyStore: "+e.getMessage());
         ks = null;
      }

      return ks;
   }

   /**
    * Reloads the active keystore.
    */
   private void reloadActiveKeyStore()
   {
      // Does nothing while nobody is logged in.
      if (hasCredentials()) {
         activateKeyStore(getUserName());
      }
   }

   /**
    * Loads the keystore of the given user as the active keystore.
    */
   private synchronized void activateKeyStore(String user)
   {
      // Becomes null if the file cannot be loaded.
      activeKeyStore = loadUserKeyStore(user);
   }

   /**
    * Finds the private key within a keystore.
    */
   private PrivateKey findPrivateKey(KeyStore keyStore, String user, String pwd)
   {
      // Returns null when the keystore is null, the alias is missing or the derived key password
      // does not match.
      PrivateKey key = null;
      if (keyStore != null) {
         try {
            // get the local user private key.	
            key = (PrivateKey) keyStore.getKey(
               DEFAULT_ALIAS, 
               getKeyPassword(user, pwd).toCharArray());
         } catch (Exception e) {
            System.out.println("Cannot find private key: "+e.getMessage());
         }
      }
      return key;
   }

   /**
    * Generates a key pair for a given common name in the keystore of the given user.
    * Keytool is used to perform the operation.
    */
    public synchronized void generateKeyPair(
       String alias, String commonName, String csrEmail, int validity, String user, String pwd)
    throws KeyStoreException
    {
       // format dn
       String dn = 
              "CN=" + commonName
          + ", OU=WallCooler" 
          + ", O=org" 
          + ", L=city" 
          + ", S=state" 
          + ", C=countryCode";

       // format command
       String[] command = formatCommand(
          GENKEY_COMMAND, 
              getKeyStorePath(user),
              getKeyStorePassword(user),
              alias,
              getKeyPassword(user, pwd),
              dn,
              new Integer(validity)
       );

       // execute command
       executeKeytool(command);

       // reactivate the keystore to pickup new key.
       activateKeyStore(user);
    }

   /**
    * Null when nobody is logged in or DEFAULT_ALIAS has no certificate.
    */
   public synchronized X509Certificate getCertificate()
   {
      X509Certificate result = null;
      KeyStore ks = getActiveKeyStore();
      if (ks != null) {
         try {
            result = (X509Certificate)ks.getCertificate(DEFAULT_ALIAS);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return result;
   }

   /** Deletes a key entry.
    */
   public synchronized void deleteKeyEntry(String alias, String user, String pwd)
   throws KeyStoreException
   {
      // format command
      String[] command = formatCommand(
         DELETE_COMMAND,
              getKeyStorePath(user),
              getKeyStorePassword(user),
              alias
      );

      // execute command
      executeKeytool(command);

      // Reloads the logged-in user's keystore, whichever user was passed in.
      reloadActiveKeyStore();
   }

   /**
    * Exports a certificate from the current keystore to a file.
    */
   public synchronized void exportOwnCertificate(String alias, String file)
   throws KeyStoreException
   {
      // Silently does nothing while nobody is logged in.
      if (hasCredentials()) {
         exportCertificate(alias, file, getUserName(), getPassword());
      }
   }

   /**
    * Exports a certificate from the keystore of the given user to a file.
    */
   public synchronized void exportCertificate(String alias, String file, String user, String pwd)
   throws KeyStoreException
   {
      // format command
      String[] command = formatCommand(
         EXPORT_COMMAND,
              getKeyStorePath(user),
              getKeyStorePassword(user),
              alias,
              file
      );

      // execute command
      executeKeytool(command);
   }

   /** deletes a certificate
    */
   public synchronized void deleteKey(String alias, String user, String pwd)
   throws KeyStoreException
   {
      // format command
      String[] command = formatCommand(
         DELETE_COMMAND,
              getKeyStorePath(user),
              getKeyStorePassword(user),
              alias
      );

      // execute command
      executeKeytool(command);

      reloadActiveKeyStore();
   }

   /**
    * Imports a certificate into the keystore.
    */
   public synchronized void importCertificate(
      String alias, 
      String file,
      String user, 
      String pwd)
   throws KeyStoreException
   {
      // format command
      String[] command = formatCommand(
         IMPORT_COMMAND,
              getKeyStorePath(user),
              getKeyStorePassword(user),
              alias,
              file
      );

      // execute command
      executeKeytool(command);

      reloadActiveKeyStore();
   }

   /**
    * Does not reload anything; a default keystore that is already cached stays in use.
    */
   public void setKeyStoreLocation(String root, String settingsName)
   {
      this.keyStoreRoot = root;
		this.settingsName = settingsName;
   }

   /**
    * Returns the default keystore path.
    */
   private String getDefaultKeyStorePath()
   {
      return keyStoreRoot+"/keystore";
   }

   private String getDefaultPassword()
   {
      return DEFAULT_KEYSTORE_PASSWORD;
   }

   /**
    * Returns the path to the keystore for a specific user.
    * @throws NullPointerException if user is null.
    */
	private String getKeyStorePath(String user)
	{
	   // Rejects null explicitly before the name is encoded.
	   if (user == null) {
		   throw new NullPointerException();
	   }
		return settingsName+"/keystore_" + StringEncoder.encode(user);
	}

	/**
	 * Returns the password used to unlock the keystore for a specific user.
	 */
	private String getKeyStorePassword(String user)
	{
		// Changing the digest, encoding or pad length here makes existing keystore files
		// unreadable. loadUserKeyStore then returns null, and authenticate recreates the keystore
		// from the default one.
		return StringPadder.pad(StringEncoder.encode(SystemUtil.digest(getKeyStorePath(user) + user)), 15);
	}

	/**
	 * Returns the password used to unlock the private key of a specific user.
	 */
	private String getKeyPassword(String user, String pwd)
	{
		// Depends on the user's pwd, so a different pwd derives a different key password.
		return StringPadder.pad(StringEncoder.encode(SystemUtil.digest(getKeyStorePath(user)) + pwd), 15);
	}

   public static void printKeyStorePassword(String[] args)
	{
		KeyStoreManager kstoreMgr = new KeyStoreManager();
		System.out.println("getKeyStorePassword()=" + kstoreMgr.getKeyStorePassword("jdoe@mail.example"));
	}

   /**
    * Returns the list of trusted publisher suffixes.
    * @return Vector<String> list of trusted publisher suffixes.
    */
   public Vector<String> getTrustedPublishers()
   {
      // Returns the live list rather than a copy; additions through it bypass the duplicate check.
      return trustedPublishers;
   }

   /**
    * Sets the list of trusted publisher suffixes.
    *
    * @param trustedPublishers list of trusted publisher suffixes.
    */
   public void setTrustedPublishers(String [] trustedPublishers)
   {
      // clear list
      this.trustedPublishers.clear();
      // A null array leaves the list empty.
      if (trustedPublishers != null) {
         // append each suffix to internal list.
         for (int i = 0; i < trustedPublishers.length; i++) {
            addTrustedPublisher(trustedPublishers[i]);
         }
      }
   }

   /**
    * Adds a trusted publisher suffix.
    *
    * @param trustedPublisherSuffix a trusted publisher suffix.
    */
   public void addTrustedPublisher(String trustedPublisherSuffix)
   {
      // append suffix to list if it is not already there
      if (! trustedPublishers.contains(trustedPublisherSuffix)) {
         // Duplicates are ignored, using equals.
         trustedPublishers.addElement(trustedPublisherSuffix);
      }
   }

   /**
    * Removes a trusted publisher suffix.
    *
    * @param trustedPublisherSuffix a trusted publisher suffix to remove.
    * @return boolean true if the suffix was removed
    */
   public boolean removeTrustedPublisher(String trustedPublisherSuffix)
   {
      // Removes only the first match; readConfig can load duplicates.
      return trustedPublishers.removeElement(trustedPublisherSuffix);
   }

   public synchronized SSLContext createSslContext(CertificateVerifier verifier)
   throws GeneralSecurityException
   {
      // initialize
      String user = null;
      String pwd = null;
      KeyStore ks = null;

      // With a session, the key password is derived the same way generateKeyPair protected the
      // key. Otherwise the default keystore password doubles as the key password.
      if (hasCredentials()) {
			user = getUserName();
         pwd = getKeyPassword(user, getPassword());
         ks = getActiveKeyStore();
      } else {
			user = null;
         pwd = getDefaultPassword();
         ks = getDefaultKeyStore();
      }

      SSLContext sc = SSLContext.getInstance("TLS");

      TrustManager [] trustManagers;
      // Without a verifier, the platform default trust algorithm is used with ks as trust anchors.
      if (verifier == null) {
         TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
         tmFactory.init(ks);
         // get the trust managers to assign to the ssl context
         trustManagers = tmFactory.getTrustManagers();
      } else {
         trustManagers = new TrustManager[] {new CustomTrustManager(ks, verifier)};
      }

      // create instance of KeyManagerFactory
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

      // initialize key manager
      kmf.init(ks, pwd.toCharArray());

      // Null lets the context pick its default random source.
      sc.init(
          kmf.getKeyManagers(), 
          trustManagers, 
          null);

      return sc;
   }

	/**
	 * The directory of keytool: the wallcooler.JREBin property, else the bin directory of the
	 * running JRE.
	 */
	private String getJreBinPath()
	{
		String path = System.getProperty("wallcooler.JREBin");
		if (path == null) {
			path = System.getProperty("java.home") + File.separator + "bin";
		}
		return path;
	}

	/**
	 * Joins host and user with a dash, for example "pc1" and "jdoe" give "pc1-jdoe". An empty host
	 * name gives just "jdoe".
	 */
	public static String getDefaultCommonName()
	{
		String hostname = SystemUtil.getHostName();
		String userName = System.getProperty("user.name");

		if (hostname.length() > 0) {
			hostname += "-";
		}

		return hostname + userName;
	}

   /**
    * Splits a command template into its sub-tokens and formats each token
    * separately, so that every argument stays a single token.
    */
   private static String[] formatCommand(String template, Object... args)
   {
      // Splitting happens before substitution, so values containing spaces stay single array
      // elements. No shell is involved, so surrounding quotes are removed instead of passed on.
      String[] tokens = template.trim().split("\\s+");
      String[] result = new String[tokens.length];
      for (int i = 0; i < tokens.length; i++) {
         String token = tokens[i];
         // The length check keeps a lone quote token, for which substring(1, 0) would throw.
         if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
            token = token.substring(1, token.length() - 1);
         }
         result[i] = MessageFormat.format(token, args);
      }
      return result;
   }

   private void executeKeytool(String command)
   throws KeyStoreException
   {
      // This variant splits after values are filled in, so a value with spaces becomes several
      // arguments.
      executeKeytool(command.trim().split("\\s+"));
   }

   private void executeKeytool(String[] command)
   throws KeyStoreException
   {
      // create the watchdog timer if it is null
      if (watchdog == null) {
         // One watchdog is shared by all calls, and its handler kills whatever runningProcess
         // holds when it fires.
         watchdog = new EventTimer(8000L, false);
         watchdog.addListener(new ProcessTimeoutHandler());
      }

		// format command
		command = command.clone();
		// Works on a copy so the caller's array is unchanged, and prefixes the JRE bin directory
		// with the platform separator.
		command[0] = getJreBinPath() + File.separator + command[0];

		KeyStoreException notifyException = null;

      try {

         // execute command
         Process p = Runtime.getRuntime().exec(command);
         runningProcess = p;

         InputStream is_out = p.getInputStream();
         InputStream is_err = p.getErrorStream();

         BufferedReader command_out = new BufferedReader(new InputStreamReader(is_out), 8192);
         BufferedReader command_err = new BufferedReader(new InputStreamReader(is_err), 8192);

         BufferedWriter command_in = new BufferedWriter(
             new OutputStreamWriter(p.getOutputStream()), 8192);

         // close the input stream - no writing to the command is allowed.
         command_in.close();

         // Stays -1 if the wait is interrupted.
         int exitValue = -1;
			// The watchdog covers both waiting for exit and reading output; it stops only after
			// the output is read.
			watchdog.start();
          try {
             exitValue = p.waitFor();
          } catch (InterruptedException interrupted) {
			     notifyException = new KeyStoreException("Cannot execute command");
          }

			// Standard output is read fully before standard error. The first non-empty line of
			// either becomes the error message, and it is null if both are empty.
			if (notifyException == null) {
	         // read the output and the error, keeping the first non-empty line
	         String text=null;
	         String firstLine = null;
	         while ((text=command_out.readLine()) != null) {
               System.out.println("<<OUT<< "+text);
		         if (firstLine == null && text.length() > 0) {
			         firstLine = text;
		         }
	         }
	         while ((text=command_err.readLine()) != null) {
               System.out.println("<<ERR<< "+text);
		         if (firstLine == null && text.length() > 0) {
			         firstLine = text;
		         }
	         }

	         // check the exit value.
	         if (exitValue != 0) {
					notifyException = new KeyStoreException(firstLine);
	         }
         }

      } catch (IOException ie) {
			notifyException = new KeyStoreException(ie.getMessage());
      }

		// Cleared before stopping the watchdog, so a late timeout finds no process to destroy.
		runningProcess = null;
		watchdog.stop();

		if (notifyException == null) {
			System.out.println("EXEC_COMMAND OK");
		} else {
			System.out.println("EXEC_COMMAND NOK: "+notifyException.getMessage());
			throw notifyException;
		}
   }

   /**
    * Called by the watchdog.
    */
   class ProcessTimeoutHandler
   implements TimerListener
   {
      @Override
      public void onTimer()
      {
         // A local copy keeps the null check and the destroy call on the same process, even if the
         // field is cleared in between.
         Process p = runningProcess;
         if (p != null) {
				System.out.println("EXEC_COMMAND: Timeout Exeeded, Kill Process.");
            p.destroy();
         }
      }
   }

   // Configurable overrides

   /**
    * Write an Xml element defining the object to the specified Xml element.
    */
   @Override
   public void writeConfig(Document doc, Element setup)
   {
      // iterate through list and write each publisher
      Vector list = trustedPublishers;
      for (int i = 0; i < list.size(); i++) {
         String suffix = (String) list.elementAt(i);

         // create Xml tag
         Element item = doc.createElement(TRUSTED_PUBLISHER_TAG);
         item.setAttribute(DNS_SUFFIX_ATTR, suffix);
         // append new item
         setup.appendChild(item);
      } 
   }

   /**
    * Reads an Xml element defining the object from the specified Xml element.
    */
   @Override
   public void readConfig(Document doc, Element setup) 
   {
      // Replaces the list and adds without the duplicate check that addTrustedPublisher applies.
      Vector trustedPublishers = this.trustedPublishers;
      trustedPublishers.clear();

      // iterate through list and read each publisher
      NodeList list = setup.getElementsByTagName(TRUSTED_PUBLISHER_TAG);
      int length = list != null ? list.getLength() : 0;
      for (int i = 0; i < length; i++) {
         Element e = (Element)list.item(i);
         // DOM returns an empty string for a missing attribute, so such an element adds an empty
         // suffix.
         String publisher = e.getAttribute(DNS_SUFFIX_ATTR);
         if (publisher != null) {
            trustedPublishers.addElement(publisher);
         }
      } 
   }    

   /**
    * @return String name of component.
    */
   @Override
   public String getName()
   {
      return COMPONENT_NAME;
   }
}
