/*
 * Serializes single- and multi-child aggregated entities to JSON for fastjson by writing the
 * object text by hand into the serializer's output. The parent entity goes under "head". A
 * multi-child aggregate then gets "bodyMap", an object keyed by each table code with that table's
 * entity list, while a single-child aggregate gets "body", one list. Nested entities are rendered
 * to strings separately and written raw, so braces and commas depend on the exact order of writes.
 */
package bp.json.serializer.fastjson;

import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.MultiChildrenAggregatedEO;
import bp.pub.util.PubUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 单/多子表聚合实体类Json序列化
 */
public class AggregatedEOCodec implements ObjectSerializer {

  /**
   * Shared instance; write keeps no fields, so one instance can serve every call.
   */
  public final static AggregatedEOCodec instance = new AggregatedEOCodec();

  @SuppressWarnings("unchecked")
  public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
      throws IOException {

    SerializeWriter out = serializer.out;

    if (object == null) {
      out.writeNull(SerializerFeature.WriteNullStringAsEmpty);

    } else if (object instanceof MultiChildrenAggregatedEO) {
      MultiChildrenAggregatedEO aggrEO = (MultiChildrenAggregatedEO) object;
      // 多子表聚合实体
      out.write("{");
      out.writeFieldName(BPJsonConstant.AggregatedEO_HEAD_FIELDNAME);
      // WriteMapNullValue keeps the parent's null properties in the output as explicit null
      // values.
      out.write(JSONObject.toJSONString(aggrEO.getParentEO(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
      out.write(",");
      out.writeFieldName(BPJsonConstant.MultiChildAggregatedEO_BODY_FIELDNAME);
      String[] tabCodes = aggrEO.getTableCodes();
      // With no table codes the body object cannot be built, so serialization stops with an
      // exception naming the class.
      if (PubUtil.isEmpty(tabCodes)) {
        throw new RuntimeException("类[" + object.getClass().getName() + "]没有实现getTableCodes()");
      }

      out.write("{");
      for (int i = 0; i < tabCodes.length; i++) {
        // A comma goes before every entry after the first, e.g. codes {a,b} give
        // {"a":[...],"b":[...]}.
        if (i > 0) {
          out.write(",");
        }
        String tabCode = tabCodes[i];
        out.writeFieldName(tabCode);
        if (aggrEO.getTableEOs(tabCode) == null) {
          out.write("[]");
        } else {
          out.write(JSONArray.toJSONString(aggrEO.getTableEOs(tabCode), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
        }
      }
      out.write("}");
      out.write("}");

    } else {
      // 单子表聚合实体
      AggregatedEO aggrEO = (AggregatedEO) object;
      // {"head":{},"body":[{},{}]}
      out.write("{");
      out.writeFieldName(BPJsonConstant.AggregatedEO_HEAD_FIELDNAME);
      out.write(JSONObject.toJSONString(aggrEO.getParentEO(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
      out.write(",");
      out.writeFieldName(BPJsonConstant.AggregatedEO_BODY_FIELDNAME);
      // A missing child list is written as [] so readers still find an array under body.
      if (aggrEO.getChildrenEO() == null) {
        out.write("[]");
      } else {
        out.write(JSONArray.toJSONString(aggrEO.getChildrenEO(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
      }
      out.write("}");

    }
  }
}
