/*
 * Exposes HBase browsing over POST under the readHbase path. Three endpoints pass their request
 * parameters, as a map, straight to the injected service: one lists table names, one samples a
 * table's columns and rows, and one builds a column family tree. A fourth endpoint reports the
 * database dialect read from a classpath properties file.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.controller;

import com.valdarex.tempo.mine.cloud.io.readhbase.service.IReadHbaseService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("readHbase")
public class ReadHbaseController {

  /**
   * Injected by Spring; listFiles, readCol and getFieldByTableName all delegate to it, so it must
   * be present before those requests are served.
   */
  @Autowired
  private IReadHbaseService readHbaseService;
  /**
   * @description 列出所有Hbase表
   */
  @RequestMapping(value = "/listFiles", method = RequestMethod.POST)
  @ResponseBody
  public List<String> listFiles(@RequestParam Map<String,Object> params) {
    return readHbaseService.listFiles(params);
  }

    /**
     * @description 读取表的列信息及样例数据
     */
    @RequestMapping(value = "/readCol", method = RequestMethod.POST)
    @ResponseBody
    public Map<String,Object> readCol(@RequestParam Map<String,Object> params) {
        // A null map yields a null body instead of reaching the service.
        if(params != null){
            return readHbaseService.readCol(params);
        }
        return null;
    }
    /**
     * @description 获取表的列族及字段树
     */
    @RequestMapping(value = "/getFieldByTableName", method = RequestMethod.POST)
    @ResponseBody
    public List<Map<String,Object>> getFieldByTableName(@RequestParam Map<String,Object> params) {
        // Same null guard as readCol; the service itself returns null when the name parameter is
        // missing or blank.
        if(params != null){
            return readHbaseService.getFieldByTableName(params);
        }
        return null;
    }
    /**
     * @description 获取数据库类型
     */
    @RequestMapping(value = "/database", method = RequestMethod.POST)
    @ResponseBody
    public String databaseType() {
        Properties prop = new Properties();
        ClassPathResource classPathRes = new ClassPathResource(
                "hibernate.properties");
        try (InputStream in = classPathRes.getInputStream()) {
            prop.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged, leaving prop empty, so the method then
            // returns null.
            e.printStackTrace();
        }
        // Returns null as well when the file loads but has no hibernate.dialect entry.
        return (String) prop.get("hibernate.dialect");
    }
}
