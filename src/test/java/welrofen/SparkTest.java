/*
 * Checks that a Spark linked after a list head survives two ticks, unlinks itself on its third,
 * and that remove then throws IllegalArgumentException.
 */
package welrofen;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SparkTest {
  @Test
  public void aSparkLeavesItsListAtItsLastTickAndRemovingAnItemInNoListThrows() {
    ListItem head = new ListItem();
    Spark spark = new Spark(0, 0, 256, 0, 0xffffff, 3);
    spark.prev = head;
    head.next = spark;
    spark.tick();
    spark.tick();
    assertSame(spark, head.next);
    spark.tick();
    assertNull(head.next);
    assertThrows(IllegalArgumentException.class, spark::remove);
  }
}
