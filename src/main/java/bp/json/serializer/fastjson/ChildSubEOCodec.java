/*
 * Serializes sub-entity aggregates to JSON for fastjson, writing the text by hand into the
 * serializer's output. The parent entity is written under "child". A multi-table instance then
 * adds "childSubMap", an object mapping each table code to its entity list; otherwise "childSub"
 * holds a single list. It follows the same write sequence as AggregatedEOCodec, with different key
 * names from BPJsonConstant.
 */
package bp.json.serializer.fastjson;

import bp.jdbc.framework.entityobject.ChildSubEO;
import bp.jdbc.framework.entityobject.MultiChildrenSubEO;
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
 * 孙表实体类 Json序列化类
 */
public class ChildSubEOCodec implements ObjectSerializer {

  public final static ChildSubEOCodec instance = new ChildSubEOCodec();

  @SuppressWarnings("unchecked")
  public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
      throws IOException {

    SerializeWriter out = serializer.out;

    if (object == null) {
      // Null goes through the writer's null output with WriteNullStringAsEmpty rather than being
      // written as an object.
      out.writeNull(SerializerFeature.WriteNullStringAsEmpty);
    } else {
      // 多孙表聚合实体
      if (object instanceof MultiChildrenSubEO) {

        MultiChildrenSubEO subEO = (MultiChildrenSubEO) object;

        out.write("{");
        out.writeFieldName(BPJsonConstant.ChildEO_FIELDNAME);
        out.write(JSONObject.toJSONString(subEO.getParentEO(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
        out.write(",");
        out.writeFieldName(BPJsonConstant.MultiChildSubEO_FIELDNAME);
        String[] tabCodes = subEO.getTableCodes();
        // Without table codes the map cannot be built, so serialization fails with the class name
        // in the message.
        if (PubUtil.isEmpty(tabCodes)) {
          throw new RuntimeException("类[" + object.getClass().getName() + "]没有实现getTableCodes()");
        }

        out.write("{");
        for (int i = 0; i < tabCodes.length; i++) {
          if (i > 0) {
            out.write(",");
          }
          String tabCode = tabCodes[i];
          out.writeFieldName(tabCode);
          // A null list for a code is written as [] so each listed code still maps to an array.
          if (subEO.getTableEOs(tabCode) == null) {
            out.write("[]");
          } else {
            out.write(JSONArray.toJSONString(subEO.getTableEOs(tabCode), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
          }
        }
        out.write("}");
        out.write("}");
      } else {

        // 单孙表聚合实体
        ChildSubEO subEO = (ChildSubEO) object;

        out.write("{");
        out.writeFieldName(BPJsonConstant.ChildEO_FIELDNAME);
        out.write(JSONObject.toJSONString(subEO.getParentEO(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
        out.write(",");
        out.writeFieldName(BPJsonConstant.ChildSubEO_FIELDNAME);
        if (subEO.getChildEOs() == null) {
          out.write("[]");
        } else {
          out.write(JSONArray.toJSONString(subEO.getChildEOs(), new SerializerFeature[] { SerializerFeature.WriteMapNullValue }));
        }
        out.write("}");
      }
    }
  }
}
