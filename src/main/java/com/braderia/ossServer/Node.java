/*
 * A mutable tree in which every node maps names to child nodes and to named values (Trop).
 * parseJSON builds the tree from org.json objects, and toJSON writes it back. A lookup that misses
 * returns a placeholder with isExt false instead of null, so joinPath, join and getTrop can be
 * chained and then checked with Exted(). JSON arrays are stored as children keyed "0", "1" and so
 * on, and nodeToJson turns a node with no trops whose keys are exactly 0..n-1 back into an array.
 * The find methods walk the whole subtree depth-first, and map iteration order, not insertion
 * order, decides child order.
 */
package com.braderia.ossServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.braderia.enums.TropType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node {
    /**
     * false marks a placeholder made by a failed lookup rather than a node stored in a tree.
     */
    public boolean isExt;
    public String nodeN;
    /**
     * Keys are the names passed to appendNode, which need not match the child's own nodeN.
     */
    public Map<String, Node> childNodes;
    public Map<String, Trop> trops;

    public Node(boolean isExt, String nodeN) {
        this.isExt=isExt;
        this.nodeN=nodeN;
        childNodes=new HashMap<>();
        trops=new HashMap<>();
    }
    /**
     * Nodes built with only a name count as existing.
     */
    public Node(String nodeN){
        this.isExt=true;
        this.nodeN=nodeN;
        this.childNodes=new HashMap<>();
        this.trops=new HashMap<>();
    }
    public boolean Exted(){
        return this.isExt;
    }
    /**
     * Only children and values are removed; the name and isExt stay, and this is returned for
     * chaining.
     */
    public Node clear(){//清空
        this.childNodes.clear();
        this.trops.clear();
        return this;
    }
    public String getNodeN(){
        return this.nodeN;
    }
    public Node appendTrop(String name, Trop trop){
        // An entry with the same name is replaced, so each name holds at most one Trop.
        if(this.trops.containsKey(name)){
            this.deleteTrop(name);
        }
        this.trops.put(name,trop);
        return this;
    }
    public Node appendTrop(String name, String valueAsString){
        if(this.trops.containsKey(name)){
            this.deleteTrop(name);
        }
        // The new Trop has no tropType, so on output parseValue converts its text: appendTrop("n",
        // "42") is written as the number 42.
        this.trops.put(name,new Trop(name, valueAsString));
        return this;
    }
    public Node appendTrop(String name, Object value){
        // The Object is wrapped without setValue, so tropType stays null and the raw object is
        // kept; a String argument picks the String overload instead.
        this.appendTrop(name, new Trop(name, value));
        return this;
    }
    public Node appendNode(String nodeName, Node node){
        if(this.childNodes.containsKey(nodeName)){
            this.deleteNode(nodeName);
        }
        this.childNodes.put(nodeName, node);
        // Returns the child rather than this, so chained calls move down a level, unlike
        // appendTrop and withNode.
        return node;
    }
    public Node appendNode(String nodeName){
        if(this.childNodes.containsKey(nodeName)){
            this.deleteNode(nodeName);
        }
        Node nd=new Node(nodeName);
        this.childNodes.put(nodeName,nd);
        // A new empty child replaces any child of the same name, and that child is returned.
        return nd;
    }
    public ArrayList<Node> getNodes(){
        ArrayList<Node> nodes= new ArrayList<>();
        // The list is new, but the nodes in it are the ones held in the tree.
        this.childNodes.forEach((name,node)->nodes.add(node));
        return nodes;
    }
    public ArrayList<Trop> getTrops(){
        ArrayList<Trop> troplist= new ArrayList<>();
        this.trops.forEach((name, trop)->troplist.add(trop));
        return troplist;
    }
    public boolean deleteTrop(String tropName){
        if(this.trops.containsKey(tropName)){
            this.trops.remove(tropName);
            return true;
        }
        return false;
    }
    public boolean deleteNode(String nodeName){
        if(this.childNodes.containsKey(nodeName)){
            this.childNodes.remove(nodeName);
            return true;
        }
        return false;
    }
    /**
     * The node itself is tested first, so it can appear in the result; matches come in pre-order.
     */
    public List<Node> findNodes(Predicate<Node> condition) {//寻找
        List<Node> result = new ArrayList<>();
        this.findNodesRecursive(this, condition, result);
        return result;
    }
    public void findNodesRecursive(Node currentNode, Predicate<Node> condition, List<Node> result) {
        if (condition.test(currentNode)) {
            result.add(currentNode);
        }

        currentNode.childNodes.values().forEach(child ->
                this.findNodesRecursive(child, condition, result)
        );
    }
    public List<Trop> findTrops(Predicate<Trop> condition) {
        List<Trop> result = new ArrayList<>();
        this.findTropsRecursive(this, condition, result);
        return result;
    }
    public void findTropsRecursive(Node currentNode, Predicate<Trop> condition, List<Trop> result) {
        // Values from every level are collected, and each node's own values come before those of
        // its children.
        currentNode.trops.values()
                .stream()
                .filter(condition)
                .forEach(result::add);

        currentNode.childNodes.values().forEach(child ->
                this.findTropsRecursive(child, condition, result)
        );
    }
    public boolean containsNode(String nodename){
        // Only direct children are checked, and a stored placeholder counts as absent.
        return this.childNodes.containsKey(nodename) && this.childNodes.get(nodename).Exted();
    }
    public boolean containsTrop(String tropName){
        return this.trops.containsKey(tropName) && this.trops.get(tropName).Exted();
    }
    public boolean appendTrops(Map<String,String> trops){
        for(Map.Entry<String,String> entry:trops.entrySet()){
            // Each value goes through the String overload and is stored as untyped text; the
            // method always returns true.
            this.appendTrop(entry.getKey(),entry.getValue());
        }
        return true;
    }
    /**
     * Copies the argument, not this. The Trop objects are new and keep their types, but their
     * values are shared by reference.
     */
    public Node deepCopy(Node original) {//深拷贝
        Node copy = new Node(original.isExt, original.nodeN);
        original.trops.forEach((key, trop) -> {
            Trop tropCopy = new Trop(trop.tropName, trop.tropValue);
            tropCopy.tropType = trop.tropType;
            copy.appendTrop(key, tropCopy);
        });
        // Children are copied by recursing with each child as the argument, so every level gets
        // new Node and Trop objects under the same keys.
        original.childNodes.forEach((key, childNode) ->
                copy.appendNode(key, deepCopy(childNode))
        );

        return copy;
    }
    public boolean appendNodes(Map<String,Node> nodes){
        for(Map.Entry<String,Node> temp:nodes.entrySet()){
            // The given nodes are inserted by reference, not copied.
            this.appendNode(temp.getKey(),temp.getValue());
        }
        return true;
    }
    public Node withTrop(String tropName,String tropValue){
        // The with methods return this, so calls chain on the same node instead of moving into the
        // child.
        this.appendTrop(tropName,tropValue);
        return this;
    }
    public Node withNode(String nodeName, Node node){
        this.appendNode(nodeName, node);
        return this;
    }
    public Node withNode(String nodeName) {
        this.appendNode(nodeName);
        return this;
    }
    public Trop getTrop(String tropName){
        if(this.trops.containsKey(tropName)){
            return this.trops.get(tropName);
        }
        // A missing name gives new Trop(): isExt false, an empty name and a null value, whose
        // getTropValue returns "null".
        return new Trop();
    }
    public String getTropValue(String tropName){
        if(this.trops.containsKey(tropName)){
            return this.trops.get(tropName).getTropValue();
        }
        // A missing name gives "", while a stored Trop with a null value gives "null".
        return "";
    }
    public Node joinPath(String path){
        // Empty segments are skipped, so ".a..b" walks like "a.b", and "" returns this node
        // itself.
        String[] route=path.split("\\.");
        Node current=this;
        for(String node:route){
            if (!node.isEmpty()) {
                Node temp = current.join(node);
                if (!temp.Exted()) {
                    // Any missing segment returns a fresh placeholder, not the node reached so
                    // far.
                    return new Node(false, "");
                }
                current=temp;
            }
        }
        return current;
    }
    public Node join(String nodename){
        if(this.childNodes != null && this.childNodes.containsKey(nodename)){
            return this.childNodes.get(nodename);
        }
        else{
            return new Node(false, "");
        }
    }
    /**
     * Elements are keyed by index strings "0", "1", and so on. Scalars are stored as text; a JSON
     * null becomes "null", and a JSON string is marked STRING so that it is written back as text.
     */
    public Node parseJSON(JSONArray jsonArr, Node targetNode) throws Exception{
        for (int i = 0; i < jsonArr.length(); i++) {
            Object val = jsonArr.get(i);
            // Index i becomes the key, so [x, y] is stored under "0" and "1", the shape nodeToJson
            // recognises as an array.
            String item=String.valueOf(i);

            if (val instanceof JSONObject) {//子对象
                // A nested object or array becomes a child named after its index, with its own
                // contents parsed recursively.
                targetNode.appendNode(item,parseJSON((JSONObject) val,new Node(true,item)));
            }
            else if (val instanceof JSONArray) {//子数组
                targetNode.appendNode(item, parseJSON((JSONArray) val, new Node(true, item)));
            }
            else{
                //添加值到当前节点
                Trop trop = new Trop(item, String.valueOf(val));
                if (val instanceof String) trop.setValue(val);
                targetNode.appendTrop(item, trop);
            }
        }
        return targetNode;
    }

    public String toJSON()throws Exception{
        // Only an object result is formatted, using an indent of 2 spaces.
        Object json = nodeToJson(this);
        if (json instanceof JSONObject) {
            return ((JSONObject) json).toString(2); // 缩进为2的格式化 JSON 字符串
        } else {
            // 如果根节点是数组，应手动处理
            return new JSONObject().toString(); // 占位
        }
    }

    public Object nodeToJson(Node node) throws Exception {
        // Any stored value forces object form, even when the children are keyed 0..n-1.
        if (!node.trops.isEmpty()) return handleAsObject(node);

        // A node with no values and no children is written as {}, not [].
        boolean isArray = !node.childNodes.isEmpty();

        // Every index from 0 to size-1 must be present: keys {"0","1"} form an array, but
        // {"0","2"} lack "1" and stay an object.
        for (int i = 0; i < node.childNodes.size(); i++) {
            if (!node.childNodes.containsKey(String.valueOf(i))) {
                isArray = false;
                break;
            }
        }
        return isArray ? handleAsArray(node) : handleAsObject(node);
    }

    public JSONArray handleAsArray(Node node) throws Exception {
        JSONArray array = new JSONArray();
        int n = node.childNodes.size();
        for (int i = 0; i < n; i++) {
            // When nodeToJson calls this, every index has already been checked, so the NULL branch
            // is taken only on direct calls with gaps.
            Node child = node.childNodes.get(String.valueOf(i));
            if (child != null) {
                array.put(nodeToJson(child));
            } else {
                array.put(JSONObject.NULL);
            }
        }
        return array;
    }

    public JSONObject handleAsObject(Node node) throws Exception {
        JSONObject obj = new JSONObject();

        // A STRING Trop is written as text. Other stored text is turned back into a typed value; if
        // put rejects that value, the raw text is stored instead.
        node.trops.forEach((key, trop) -> {
            try {
                // 尝试智能转换值类型
                Object value = trop.tropType == TropType.STRING ? trop.getTropValue()
                        : parseValue(trop.getTropValue());
                obj.put(key, value);
            } catch (JSONException e) {
                // For example, the text "NaN" parses to a double NaN, which put rejects, so "NaN"
                // is stored as a string.
                try {
                    obj.put(key, trop.getTropValue());
                } catch (JSONException ignored) {}
            }
        });

        node.childNodes.forEach((key, childNode) -> {
            try {
                obj.put(key, nodeToJson(childNode));
            } catch (Exception e) {

            }
        });

        return obj;
    }

    public Object parseValue(String raw) {
        // A null input becomes JSON null, the same as the text "null" in any letter case.
        if (raw == null) return JSONObject.NULL;

        // The match ignores case, so untyped text "TRUE" is written as the boolean true.
        if ("true".equalsIgnoreCase(raw)) return true;
        if ("false".equalsIgnoreCase(raw)) return false;
        if ("null".equalsIgnoreCase(raw)) return JSONObject.NULL;

        try {
            // 带前导零的数字不按整数解析
            if (!raw.startsWith("0") || raw.length() == 1) {
                long num = Long.parseLong(raw);
                // Values outside the int range are returned as Long; values outside the long range
                // throw and go on to the double check.
                if (num > Integer.MAX_VALUE || num < Integer.MIN_VALUE) return num;
                return (int) num;
            }
        } catch (NumberFormatException e) {
        }

        try {
            double dbl = Double.parseDouble(raw);
            // A double is accepted only when Java prints it the same way, so "1.5" becomes 1.5
            // while "1.50" and "1e3" stay text.
            if (("" + dbl).equals(raw)) return dbl;
        } catch (NumberFormatException e) {
        }
        return raw;
    }
    /**
     * Scalars are stored as text via String.valueOf; a JSON string is marked STRING and stays
     * text, and the type of any other scalar is recovered by parseValue when the tree is written out.
     */
    public Node parseJSON(JSONObject json, Node parsedNode) throws Exception {
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String keyName = it.next();
            Object value = json.get(keyName);

            if (value instanceof JSONObject) {//子对象
                parsedNode.appendNode(keyName,parseJSON((JSONObject) value,new Node(true,keyName)));
            }
            else if (value instanceof JSONArray) {//子数组
                parsedNode.appendNode(keyName,parseJSON((JSONArray) value,new Node(true,keyName)));
            }
            else {//值
                // For {"a":42,"b":"42"} both values are stored as "42", but only b is marked
                // STRING, so a is written back as a number and b as text; a JSON null becomes
                // "null".
                Trop trop = new Trop(keyName, String.valueOf(value));
                if (value instanceof String) trop.setValue(value);
                parsedNode.appendTrop(keyName, trop);
            }
        }
        return parsedNode;
    }
    public int TropLength(){
        // Counts only this node's own values, not its descendants'; nodeLength likewise counts
        // only direct children.
        return this.trops.size();
    }
    public int nodeLength(){
        return this.childNodes.size();
    }
    @Override
    public String toString(){
        return String.format("Node{name='%s', tropCount=%d, childCount=%d}",this.nodeN,this.TropLength(),this.nodeLength());
    }
}
