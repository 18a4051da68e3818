// Stand-in for the collector host: does the host's part for one collector and prints what it returns.

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Vector;

/**
 * Usage: java -cp target/classes RunCollector collector-class [NAME=VALUE ...]
 * A NAME given more than once hands in several values.
 */
public class RunCollector {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -cp target/classes RunCollector collector-class [NAME=VALUE ...]");
            System.exit(2);
        }
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            if (equals < 0) {
                System.err.println("Not NAME=VALUE: " + args[i]);
                System.exit(2);
            }
            collector.addParameterValue(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println("Compatible OS: " + String.join(", ", collector.getCompatibleOS()));
        System.out.println("Parameters: " + collector.getParameters());
        System.out.println(collector.getDescription());
        Message[] messages = collector.executeV2();
        for (int m = 0; m < messages.length; m++) {
            System.out.println();
            System.out.println(messages[m].getName());
            Vector rows = messages[m].getDataVector();
            for (int r = 0; r < rows.size(); r++) {
                Object[] row = (Object[]) rows.elementAt(r);
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.length; c++) {
                    if (c > 0) {
                        line.append('\t');
                    }
                    line.append(row[c]);
                }
                System.out.println(line);
            }
        }
    }
}
