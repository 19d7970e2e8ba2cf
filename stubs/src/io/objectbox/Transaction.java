// Stand-in for ObjectBox: the in-memory store has no transactions; the type is only passed along to the generated cursors.
package io.objectbox;

public class Transaction {
}
