/*
 * Holds the JSON key names written by AggregatedEOCodec and ChildSubEOCodec: head/body/bodyMap for
 * aggregates, child/childSub/childSubMap for sub-entities.
 */
package bp.json.serializer.fastjson;

public interface BPJsonConstant {

  public static final String AggregatedEO_HEAD_FIELDNAME = "head";

  public static final String AggregatedEO_BODY_FIELDNAME = "body";

  public static final String MultiChildAggregatedEO_BODY_FIELDNAME = "bodyMap";

  public static final String ChildEO_FIELDNAME = "child";

  public static final String ChildSubEO_FIELDNAME = "childSub";

  public static final String MultiChildSubEO_FIELDNAME = "childSubMap";

}
