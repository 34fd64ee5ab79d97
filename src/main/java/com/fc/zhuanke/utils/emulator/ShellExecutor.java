/*
 * Runs shell commands through a spawned sh process and reads Android system properties by
 * reflection. Both exec and getSystemProperty return null on failure, and callers turn that into
 * empty values. One instance is shared, created lazily through a holder class.
 */
package com.fc.zhuanke.utils.emulator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class ShellExecutor {

    /**
     * 执行输入的命令，cmd命令的结果是多行，这里返回的是字符串，多行时需要分割,按照回车分割
     *
     * @param cmd script info
     * @return the output data, or null on failure
     */
    public String exec(String cmd) {
        // The command goes to sh's standard input followed by a newline. Closing that stream sends
        // end-of-input, so sh exits after the one command and waitFor can return.
        String shell = "sh";
        Process process = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(cmd.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Output is read only after the process has exited, from what is left in its stdout
            // pipe.
            process.waitFor();

            return readStream(bufferedInputStream);
        } catch (Exception e) {
            // 执行失败时返回 null
        } finally {
            // This block runs after the successful return too, so the streams are closed and the
            // process destroyed on every path.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /*
     * 读取输入流内容
     */
    private static String readStream(BufferedInputStream stream) {
        if (stream == null) {
            return "";
        }
        byte[] buffer = new byte[512];
        StringBuilder stringBuilder = new StringBuilder();
        int len;
        try {
            do {
                len = stream.read(buffer);
                if (len <= 0) {
                    break;
                }
                stringBuilder.append(new String(buffer, 0, len));
            } while (len >= 512);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Calls android.os.SystemProperties.get(String) reflectively on every call. Any Throwable,
     * including a missing class or method, leaves the value null.
     */
    public String getSystemProperty(String key) {
        Class<?> classType;
        String value = null;
        try {
            classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", new Class<?>[]{String.class});
            Object result = method.invoke(null, new Object[]{key});
            if (null != result) {
                value = (String) result;
            }
        } catch (Throwable e) {
            // 读取失败时返回 null
        }
        return value;
    }

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization then
     * guarantees a single instance even across threads.
     */
    private static class SingletonHolder {
        private static final ShellExecutor instance = new ShellExecutor();
    }

    public static final ShellExecutor getInstance() {
        return SingletonHolder.instance;
    }

    private ShellExecutor() {
        super();
    }
}
