INSERT INTO blade_demo (name) VALUES ('demo');
