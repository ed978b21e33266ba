/*
 * Creates then drops a probe table on local HBase, sleeping two seconds after each failure until
 * success or, past the deadline, rethrowing.
 */
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;

/**
 * Waits until the local HBase server can create a table (listing tables answers earlier), for at
 * most the seconds given as the first argument. Run by local-hbase.sh start.
 */
public class WaitReady {
    public static void main(String[] args) throws Exception {
        long deadline = System.currentTimeMillis() + Long.parseLong(args[0]) * 1000;
        Configuration config = HBaseConfiguration.create();
        config.setInt("hbase.client.retries.number", 2);
        TableName probe = TableName.valueOf("local_hbase_ready_probe");
        while (true) {
            try (Connection connection = ConnectionFactory.createConnection(config);
                 Admin admin = connection.getAdmin()) {
                if (!admin.tableExists(probe)) {
                    admin.createTable(TableDescriptorBuilder.newBuilder(probe)
                        .setColumnFamily(ColumnFamilyDescriptorBuilder.of("f")).build());
                }
                admin.disableTable(probe);
                admin.deleteTable(probe);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(2000);
            }
        }
    }
}
