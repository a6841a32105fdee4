/*
 * Builds a JavaScript text that wraps a query found in text nodes under document.body in a yellow
 * font element. The helper functions are built once into a static string that every instance
 * shares. Each instance adds only a call to highlight with its own escaped query, and getQuery
 * joins the two into one script to run.
 */
package org.dm.webkit;

class TestDOMSupport {
    
    

    String jsquery;
    /**
     * Built on the first construction only; later instances see it non-null and reuse the same
     * text.
     */
    static String preambula;

    TestDOMSupport(String query){

        if(preambula == null){
            StringBuffer sb = new StringBuffer();
            sb.append("function processNode(node, query){\n");
            sb.append("var children = node.childNodes;\n");
            sb.append("for (var i = 0; i < children.length; i++){\n");
            // nodeType 3 is the DOM text node type; any other child is searched recursively
            // through processNode.
            sb.append("if (children[i].nodeType == 3)\n");
            sb.append("{\n");
            sb.append("var text = children[i].nodeValue;\n");
            sb.append("var newNodes = searchAndHighlight(text, query);\n");
            sb.append("if (newNodes != null)\n");
            sb.append("{\n");
            // newNodes holds font, prefix, keyword and suffix, where prefix and suffix may be
            // null. childNodes is live, so each insert before the text node shifts it right, and
            // i++ keeps i on it.
            sb.append("  if(newNodes[1] != null){\n");
            sb.append("      node.insertBefore(newNodes[1],children[i]);\n");
            sb.append("      i++;\n");
            sb.append("  }\n");
            sb.append("  node.insertBefore(newNodes[0],children[i]);\n");
            sb.append("  children[i].appendChild(newNodes[2]);\n");
            sb.append("  i++;\n");
            sb.append("if(newNodes[3] != null){\n");
            sb.append("  node.insertBefore(newNodes[3], children[i]);\n");
            sb.append("  i++;\n");
            sb.append("}\n");
            // After the inserts the index is back on the original text node, which is removed; the
            // index steps back so the loop next visits whatever followed it.
            sb.append("node.removeChild(children[i]);\n");
            sb.append("i--;\n");
            sb.append("}\n");
            sb.append("} \n");
            sb.append("else\n");
            sb.append("processNode(children[i], query);\n");
            sb.append("}\n");
            sb.append("}\n");
            sb.append("function searchAndHighlight(text, query)\n");
            sb.append("{\n");
            // No match returns null and leaves the node alone. For text "ab Grokker cd" and query
            // "Grokker", index is 3, prefix "ab ", keyword "Grokker" and suffix " cd".
            sb.append("  var index = text.indexOf(query);\n");
            sb.append("  if (index < 0)\n");
            sb.append("return null;\n");
            sb.append("  var newText = new Array(4);\n");
            sb.append("var keyword = \"\";\n");
            sb.append("var prefix = \"\";\n");
            sb.append("var suffix = \"\";\n");
            sb.append("  var font = document.createElement(\"font\");\n");
            sb.append("  font.setAttribute(\"color\", \"yellow\");\n");
            sb.append("  newText[0] = font;\n");
            sb.append("if (index == 0)\n");
            sb.append("  keyword = text.substring(0, query.length);\n");
            sb.append("else\n");
            sb.append("{\n");
            sb.append("  prefix = text.substring(0, index);\n");
            sb.append("  keyword = text.substring(index, index + query.length);\n");
            sb.append("}\n");
            sb.append(" if (index + query.length < text.length)\n");
            sb.append("  suffix = text.substring(index + query.length);\n");
            sb.append("if (prefix != \"\") newText[1] = document.createTextNode(prefix);\n");
            sb.append("  newText[2] = document.createTextNode(keyword);\n");
            sb.append("if (suffix != \"\") newText[3] = document.createTextNode(suffix);\n");
            sb.append("return newText;\n");
            sb.append("}\n");
            sb.append("function highlight(query)\n");
            sb.append("{\n");
            sb.append("var root = document.body;\n");
            sb.append("processNode(root, query);\n");
            sb.append("}\n");
            preambula = sb.toString();
        }
        // escape the query so it stays inside the JS string literal
        String escapedQuery = query;
        if(escapedQuery != null){
            // Backslashes are doubled first so the backslashes added for quotes and line breaks
            // are not doubled again; it's becomes it\'s.
            escapedQuery = escapedQuery.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }
        this.jsquery = "highlight('" + escapedQuery + "')\n";
    }
    
    String getQuery(){
        return preambula + jsquery;
    }
    
}
