/*
 * Stand-in for the report platform: the pks of the rows that a linked list shows.
 */
package kd.bos.list;

import java.util.ArrayList;

public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {
}
