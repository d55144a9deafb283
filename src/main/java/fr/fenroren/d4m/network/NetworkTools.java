package fr.fenroren.d4m.network;

import fr.fenroren.d4m.tools.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Classe réseau utile pour les téléchargements de fichiers
 * notamment en SSL
 */
public class NetworkTools {

    public static final int NETWORK_TIMEOUT = 12345;

    /**
     * Methode utilisé pour télécharger un fichier
     *
     * @param sUrl       Url du fichier à télécharger
     * @param sFileName  Nom du fichier en local
     * @param sPath      Chemin du fichier en local
     * @return True si le téléchargement a fonctionné, False dans le cas contraire
     */
    public static boolean downloadFile(String sUrl, String sFileName, String sPath) {
        return downloadFile(sUrl, sFileName, sPath, false);
    }

    /**
     * Methode utilisé pour télécharger un fichier
     *
     * @param sUrl             Url du fichier à télécharger
     * @param sFileName        Nom du fichier en local
     * @param sPath            Chemin du fichier en local
     * @param useHttp1_0       Vrai si le header contiendra HTTP/1.0, faux si il n'en contiendra pas
     * @return True si le téléchargement a fonctionné, False dans le cas contraire
     */
    public static boolean downloadFile(String sUrl, String sFileName, String sPath, boolean useHttp1_0) {
        boolean ok = false;
        HttpURLConnection conn = null;

        int taille = 4096;
        // The body is written under sFileName + ".temp" and only renamed once fully read, so a
        // partial download never carries the final name.
        File fileTmp = new File(sPath, sFileName + ".temp");
        try {
            URL url = new URL(sUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(NETWORK_TIMEOUT);
            conn.setReadTimeout(NETWORK_TIMEOUT);
            conn.setUseCaches(false);
            if (useHttp1_0) {
                // This sets a request property literally named "header"; it does not change the
                // HTTP protocol version the connection uses.
                conn.setRequestProperty("header", "HTTP/1.0");
            }
            conn.connect();

            FileOutputStream fileOutput = new FileOutputStream(fileTmp);
            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[taille];
            int bufferLength = 0;
            // The loop stops on any read returning 0 or less, not only on -1 at end of stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.flush();
            fileOutput.close();
            inputStream.close();
            // The result is the rename result: a complete download still returns false if the
            // rename fails, for example when the target already exists on some file systems.
            ok = fileTmp.renameTo(new File(sPath, sFileName));
        } catch (Exception e) {
            // Suppression du fichier temporaire partiel
            if (fileTmp != null) {
                fileTmp.delete();
            }
            e.printStackTrace();
        }
        // The connection is released on both the success and the failure path, since this sits
        // after the try/catch.
        if (conn != null) {
            conn.disconnect();
        }
        return ok;
    }

    /**
     * Methode utilisé pour télécharger un fichier SSL
     *
     * @param sUrl       Url du fichier à télécharger
     * @param sFileName  Nom du fichier en local
     * @param sPath      Chemin du fichier en local
     * @param checkSsl   Vérification de l'identité du serveur
     * @return True si le téléchargement a fonctionné, False dans le cas contraire
     */
    public static boolean downloadFileSsl(String sUrl, String sFileName, String sPath, boolean checkSsl) {
        // Same flow as downloadFile, but the cast to HttpsURLConnection makes a plain http URL
        // fail with a ClassCastException, which returns false.
        boolean ok = false;
        HttpsURLConnection conn = null;

        int taille = 4096;
        File fileTmp = new File(sPath, sFileName + ".temp");
        try {
            URL url = new URL(sUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(NETWORK_TIMEOUT);
            conn.setReadTimeout(NETWORK_TIMEOUT);
            conn.setUseCaches(false);
            conn.connect();

            FileOutputStream fileOutput = new FileOutputStream(fileTmp);
            InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[taille];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.flush();
            fileOutput.close();
            inputStream.close();
            ok = fileTmp.renameTo(new File(sPath, sFileName));
        } catch (Exception e) {
            // Suppression du fichier temporaire partiel
            if (fileTmp != null) {
                fileTmp.delete();
            }
            e.printStackTrace();
        }
        if (conn != null) {
            conn.disconnect();
        }
        return ok;
    }

    /**
     * Methode permettant de réaliser un appel http get afin de récupérer une
     * chaine de caractères
     *
     * @param url      URL de la requête get
     * @return La chaine de caractères résultat de la requête, null sinon
     */
    public static String get(String url) {
        String ret = null;
        try {
            byte[] data = getByte(url);
            if (data != null) {
                // Bytes are decoded with the platform default charset, not the charset the server
                // declares.
                ret = new String(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole response body, or "null", is written to the log on every call.
        Log.w("D4M", "get ->" + ret);
        return ret;
    }

    /**
     * Methode permettant de réaliser un appel http get afin de récupérer un
     * tableau d'octets
     *
     * @param url      URL de la requête get
     * @return Le tableau d'octets résultat de la requête, null sinon
     */
    public static byte[] getByte(String url) {
        // L'object http client
        DefaultHttpClient client = new DefaultHttpClient();
        // L'argument de l'entite de la requette get
        HttpGet request = new HttpGet(url);
        byte[] ret = null;
        try {
            // La resultat de la requette get
            HttpResponse response = client.execute(request);
            // Si le code reponse et un "OK"
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // On recupere l'entite
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // Le buffer flux entree de lecteur de l'entite
                    InputStream inputStream = null;
                    try {
                        // On lit de l'inputStream à partir de l'entete
                        inputStream = entity.getContent();
                        ret = readBytes(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A la fin en ferme le flux
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // The entity is consumed even after a read error so the client's
                        // connection can be released.
                        entity.consumeContent();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting the request frees the connection after a failed execute or a failed close;
            // null is returned.
            request.abort();
        }

        return ret;
    }


    /**
     * Methode permettant le lire un tableau d'octets
     *
     * @param is InputStream permettant la lecture du tableau d'octets
     * @return Le tableau d'octets lu
     */
    private static byte[] readBytes(InputStream is) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(is, 4096);
        ByteArrayBuffer baf = new ByteArrayBuffer(4096);
        byte[] buffer = new byte[4096];
        int bufferLength = 0;
        // Unlike the download loops, this stops only at -1, so a read of 0 bytes does not end the
        // body early.
        while ((bufferLength = bis.read(buffer)) != -1) {
            baf.append(buffer, 0, bufferLength);
        }
        bis.close();
        // Closes the wrapped stream a second time after bis.close(); callers also close it, so
        // streams here must tolerate repeated close.
        is.close();
        return baf.toByteArray();
    }
}
