// Stand-in for the host platform: a logger writing to stderr, filling {} with the arguments.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String message, Object... args) {
        write("DEBUG", message, args);
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        Throwable thrown = null;
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            } else {
                text.append(' ').append(arg);
            }
        }
        System.err.println(level + " " + name + " - " + text);
        if (thrown != null) {
            System.err.println("  " + thrown);
        }
    }
}
