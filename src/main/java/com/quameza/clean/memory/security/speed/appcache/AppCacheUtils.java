/*
 * Reads the file paths stored for a package from a bundled SQLite database. queryPackages first
 * copies the raw install_pkgc resource into the app's databases folder if no copy exists, then
 * opens it through InstallPkgDbHelper. It decrypts each row's data column with
 * AES/CBC/PKCS5Padding, using the static key and IV arrays. initCipherKeys rearranges those arrays
 * in place, so decryption depends on whether, and how often, it has run first.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.quameza.clean.memory.security.speed.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppCacheUtils
{
    private static SecureRandom secureRandom;
    private static KeyGenerator keyGenerator;
    // Placeholder key and IV bytes.
    private static byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // Copies the bundled package database into the app's databases folder if it is not there yet.
    public static void copyInstallDb(Context context)
    {
        // The file InstallPkgDbHelper opens.
        String path = context.getDatabasePath("install_pkgc.db").getAbsolutePath();
        File file = new File(path);
        // An existing file is never replaced, even one left incomplete by an earlier failed copy.
        if (!file.exists())
        {
            file.getParentFile().mkdirs();
            InputStream input = null;
            FileOutputStream output = null;
            try
            {
                input = context.getResources().openRawResource(R.raw.install_pkgc);
                output = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                while (true)
                {
                    int read = input.read(buffer);
                    // read returns -1 at end of stream; a 0 also ends the loop.
                    if (read <= 0)
                        break;
                    output.write(buffer, 0, read);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initCipherKeys()
    {
        try
        {
            keyGenerator = KeyGenerator.getInstance("AES");
            // A failure here is only logged, and the method still goes on to seed and initialise
            // the generator below.
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        // Reverses the stored key and then the IV in place.
        byte[] current = key;
        byte[] next = iv;
        while (current != null)
        {
            int last = current.length - 1;
            // For a 16-byte array, last is 15 and last / 2 is 7, so j runs 0 to 6 and swaps pairs
            // (0,15) through (6,9); bytes 7 and 8 stay where they are.
            for (int j = 0; j < last / 2; j++)
            {
                byte swap = current[j];
                current[j] = current[last - j];
                current[last - j] = swap;
            }
            // The outer loop runs exactly twice, first on the key and then on the IV, after which
            // current becomes null.
            current = next;
            next = null;
        }
        secureRandom.setSeed(key);
        keyGenerator.init(128, secureRandom);
        keyGenerator.generateKey();
    }

    public static List<String> queryPackages(Context context, String packageName)
    {
        List<String> paths = null;
        copyInstallDb(context);
        InstallPkgDbHelper helper = new InstallPkgDbHelper(context);
        Cursor cursor = helper.getReadableDatabase()
                .query("pkgs", null, "pkg=?", new String[] { String.valueOf(packageName) }, null, null, null);
        // A null cursor makes the method return null; a query with no matching rows returns an
        // empty list.
        if (cursor != null)
        {
            paths = new ArrayList<String>();
            while (cursor.moveToNext())
            {
                cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                // A row that fails to decrypt adds null, so callers must skip null entries.
                paths.add(decrypt(cursor.getBlob(cursor.getColumnIndexOrThrow("data"))));
            }
            cursor.close();
        }
        // The helper is closed on every call, so each query opens the database again.
        helper.close();
        return paths;
    }

    private static String decrypt(byte[] data)
    {
        String result;
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(data);
            result = new String(decrypted, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
